/*
 * Slots on Mon 9:00, Tue 10:00 and Mon 14:00 give Mon with [9:00, 14:00], then Tue with [10:00].
 * Dates follow their first appearance and are not sorted, and an empty list gives an empty result.
 */
package app.appointments.confirm

import app.model.Appointment

/**
 * Groups slots under the local date of their start, keeping the order they came in.
 */
object SlotMapper {
    fun map(slots: List<Appointment.Slot>): List<SlotsByDate> =
        slots.groupBy { it.dateRange.start.localDate }
            .map { (date, slotsOfDate) -> SlotsByDate(date, slotsOfDate) }
}
