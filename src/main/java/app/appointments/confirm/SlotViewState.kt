/*
 * Holds the slot screen's state: it starts loading, with no slots and none selected.
 */
package app.appointments.confirm

import app.core.base.ViewState
import app.model.Appointment

data class SlotViewState(
    val isLoading: Boolean = true,
    val slotsByDates: List<SlotsByDate> = listOf(),
    val selectedSlot: Appointment.Slot? = null,
    val isConfirming: Boolean = false,
) : ViewState
