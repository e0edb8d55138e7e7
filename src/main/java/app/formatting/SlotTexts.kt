package app.formatting

import app.model.Appointment
import datetime.format3

/**
 * The slot's start date in the slot's own zone, e.g. "Monday, 5 May 2025".
 */
fun slotDateText(slot: Appointment.Slot): String = slot.dateRange.start.format3("EEEE, d MMMM yyyy")

/**
 * The slot's start and end times in the slot's own zone, e.g. "10:00 - 10:30".
 */
fun slotTimeText(slot: Appointment.Slot): String =
    slot.dateRange.start.format3("HH:mm") + " - " + slot.dateRange.endInclusive.format3("HH:mm")
