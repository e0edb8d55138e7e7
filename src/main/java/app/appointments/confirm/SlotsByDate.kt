/*
 * Pairs one calendar date with a list of appointment slots.
 */
package app.appointments.confirm

import app.model.Appointment
import kotlinx.datetime.LocalDate

data class SlotsByDate(
    val date: LocalDate,
    val slots: List<Appointment.Slot>,
)
