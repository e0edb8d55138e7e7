/*
 * Delegates straight to the response's toCancellationReason extension and adds no logic of its
 * own.
 */
package api

import api.responses.AppointmentCancellationReasonResponse
import api.responses.toCancellationReason
import app.model.Appointment

object CancellationReasonMapper {
    fun toCancellationReason(response: AppointmentCancellationReasonResponse): Appointment.CancellationReason =
        response.toCancellationReason()
}
