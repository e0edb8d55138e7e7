/*
 * The view state and user actions of the appointment join screen.
 */
package appointment.join

import app.core.base.ViewState

/**
 * State of the in-app join screen: loading until the meeting can start.
 */
data class DeleteAccountUiState(
    val isLoading: Boolean = true,
) : ViewState

/**
 * The actions the join screen's view model handles: going back, and the meeting having ended.
 */
sealed class JoinAppointmentUserAction {
    data object Back : JoinAppointmentUserAction()

    /** The meeting has ended; the appointment is marked completed. */
    data object Completed : JoinAppointmentUserAction()
}
