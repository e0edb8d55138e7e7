/*
 * Declares the single one-shot effect that carries the name, domain, meeting id, password and
 * token needed to join a Zoom meeting.
 */
package appointment.join

import app.common.JwtToken
import app.core.base.UiEvent

sealed class JoinAppointmentEvent : UiEvent {
    data class JoinZoomMeeting(
        val fullName: String,
        val zoomDomain: String,
        val meetingId: String,
        val meetingPassword: String,
        val authToken: JwtToken
    ) : JoinAppointmentEvent()
}
