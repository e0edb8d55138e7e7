/*
 * Screen taps arrive as ValidationAction. After a successful cancellation the view model sends
 * AppointmentSuccessfullyCanceled, and the dialog's dismissal comes back as AppointmentCanceled.
 */
package app.appointments.cancel

import app.core.base.UiEvent

/**
 * Actions of the cancel confirmation screen, handled by CancelAppointmentViewModel.onAction.
 */
sealed class ValidationAction {
    data object Back : ValidationAction()

    data object Close : ValidationAction()

    /**
     * The tap that asks for the appointment to be cancelled.
     */
    data object ValidateCancelAppointment : ValidationAction()

    /** The user dismissed the dialog that confirms the cancellation. */
    data object AppointmentCanceled : ValidationAction()
}

/**
 * Events of the cancel confirmation screen besides navigation and errors.
 */
sealed class CancelValidationEvent : UiEvent {
    /** The appointment was cancelled; the screen shows its confirmation dialog. */
    data object AppointmentSuccessfullyCanceled : CancelValidationEvent()
}

/**
 * CancelReasonUiState is only another name for CancelReasonViewState.
 */
typealias CancelReasonUiState = CancelReasonViewState
