/*
 * User actions for the slot step: choose a slot, confirm, go back, or close.
 */
package app.appointments.confirm

import app.model.Appointment

sealed class SlotAction {
    data class SelectSlot(val slot: Appointment.Slot) : SlotAction()

    data object Confirm : SlotAction()

    data object BackAction : SlotAction()

    data object Close : SlotAction()
}
