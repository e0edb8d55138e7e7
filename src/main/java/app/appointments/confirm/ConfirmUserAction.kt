/*
 * Four singleton actions. Only BackToSlots names a target screen; for the others, ConfirmViewModel
 * chooses the destination.
 */
package app.appointments.confirm

/**
 * Actions of the confirm screen, handled by ConfirmViewModel.onAction.
 */
sealed class ConfirmUserAction {
    /** Back to the slot screen already on the back stack, e.g. after an error. */
    data object BackToSlots : ConfirmUserAction()

    data object Confirm : ConfirmUserAction()

    data object Back : ConfirmUserAction()

    data object Close : ConfirmUserAction()
}
