/*
 * Prepares and drives joining a Zoom meeting for one appointment. In init it runs three fetches in
 * a fixed order: the appointment by id, then the data that supplies the user's full name, then the
 * SDK data used as the token. If any step fails, it navigates away and stops. Otherwise it emits a
 * JoinZoomMeeting effect and clears loading. Later user actions either navigate back or report the
 * join for the stored appointment.
 */
package appointment.join

import androidx.lifecycle.viewModelScope
import app.common.JwtToken
import app.common.Uuid
import app.core.base.BaseViewModel
import app.data.source.AccountHandler
import app.data.source.ClearSource
import app.data.source.ImportHandler
import app.data.source.ReadHandler
import app.model.Appointment
import app.navigation.Route
import com.renletro.core.log.Log
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class JoinAppointmentViewModel(
    appointmentId: Uuid
) : BaseViewModel<DeleteAccountUiState, JoinAppointmentUserAction, app.core.base.UiEvent>(DeleteAccountUiState()) {
    /**
     * Assigned only on init's success path, so Completed must not arrive before that. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var appointment: Appointment

    private val zoomRepository: ReadHandler by inject()
    private val meetingRepository: ImportHandler by inject()
    private val joinDataSource: ClearSource by inject()
    private val zoomUrlRepository: AccountHandler by inject()

    init {
        viewModelScope.launch {
            val zoomAppointment = zoomRepository.executeSafely(appointmentId)
            val zoomUrl = zoomAppointment.data?.zoomUrl
            // A failed fetch and a missing URL are handled alike: navigate away and end the
            // coroutine.
            if (zoomAppointment.isFailure() || zoomUrl == null) {
                // The log line is written only when the result reports isReady, but navigation
                // happens in both cases.
                if (zoomAppointment.isReady) {
                    Log.log("zoomUrl == null")
                }
                postState(
                    Route.NavRoute()
                )
                return@launch
            }
            // The !! cannot throw here, because a non-null zoomUrl was read from data.
            appointment = zoomAppointment.data!!

            val meetingUri = meetingRepository.executeSafely(Unit)
            if (meetingUri.isFailure()) {
                postState(
                    Route.NavRoute()
                )
                return@launch
            }
            val meetingUriData = meetingUri.data!!

            // Each later step runs only after the previous one succeeded, so a failure stops
            // before any effect is emitted.
            val zoomSdk = joinDataSource.executeSafely(Unit)
            if (zoomSdk.isFailure()) {
                postState(
                    Route.NavRoute()
                )
                return@launch
            }
            // This data becomes the JwtToken. For a path ending "/j/123?pwd=abc", meetingId is
            // "123" and the password is "abc". If there is no "pwd=", substringAfter returns the
            // whole path as the password.
            val zoomSdkData = zoomSdk.data!!
            // Meeting id and password are taken from the path of the appointment's Zoom URL
            postAction(
                JoinAppointmentEvent.JoinZoomMeeting(
                    fullName = meetingUriData.fullName,
                    zoomDomain = zoomUrl.host!!,
                    meetingId = zoomUrl.path!!.substringAfterLast("/")
                        .substringBefore("?pwd="),
                    meetingPassword = zoomUrl.path!!.substringAfter("pwd="),
                    authToken = JwtToken(zoomSdkData)
                )
            )
            // Reached only on success; every failure path returns earlier and leaves loading
            // unchanged.
            updateState {
                it.copy(
                    isLoading = false
                )
            }
        }
    }


    override fun onUserAction(action: JoinAppointmentUserAction) {
        when (action) {
            JoinAppointmentUserAction.Back -> {
                postState(
                    Route.NavRoute()
                )
            }

            JoinAppointmentUserAction.Completed -> {
                joinMeeting()
            }
        }
    }

    private fun joinMeeting() {
        // The appointment id identifies the meeting. Navigation is passed as execute's trailing
        // lambda instead of being issued directly here.
        zoomUrlRepository.execute(
            params = appointment.id,
            context = viewModelScope.coroutineContext
        ) {
            postState(
                Route.NavRoute()
            )
        }
    }

    /**
     * Every navigation in this class goes through navigate, and every effect through sendEffect.
     */
    private fun postState(route: Route) = navigate(route)

    private fun postAction(event: JoinAppointmentEvent) = sendEffect(event)
}
