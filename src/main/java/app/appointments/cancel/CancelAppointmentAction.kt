/*
 * Lists the user actions of the cancel flow: back, close, next, and picking a reason code.
 */
package app.appointments.cancel

sealed class CancelAppointmentAction {

    data object Back : CancelAppointmentAction()

    data object Close : CancelAppointmentAction()

    data object Next : CancelAppointmentAction()

    data class SelectCancellationReason(val code: String) : CancelAppointmentAction()
}
