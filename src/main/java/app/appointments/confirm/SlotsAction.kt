/*
 * Back and Close carry nothing. ReserveSlot carries the whole Provider object, not an id.
 */
package app.appointments.confirm

import app.model.Provider

/**
 * Actions of the provider screen, handled by SlotsViewModel.onAction.
 */
sealed class SlotsAction {
    data object Back : SlotsAction()

    data object Close : SlotsAction()

    /** The user picked a provider; the booking keeps it and the flow goes on to its slots. */
    data class ReserveSlot(val provider: Provider) : SlotsAction()
}
