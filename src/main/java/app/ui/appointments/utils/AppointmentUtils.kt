/*
 * Derives an appointment's display state: whether it is still open, whether its call can be joined
 * now, and a one-line schedule text. canJoin reads the system clock on every access and passes
 * that instant to canJoinAt. canJoinAt takes the time as a parameter, so the join window can be
 * checked for any chosen instant.
 */
package app.ui.appointments.utils

import app.formatting.slotDateText
import app.formatting.slotTimeText
import app.model.Appointment
import app.model.Appointment.VisitStatus
import kotlin.time.Duration.Companion.minutes
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * How long before its start an appointment's call can be joined.
 */
internal val JOIN_WINDOW_BEFORE_START = 10.minutes

/**
 * True while the appointment is still open: pending, scheduled or confirmed. Such an appointment
 * can still be joined or cancelled; cancelled, completed and missed ones show their status instead.
 */
val Appointment.isCancelledOrPending: Boolean
    get() = status == VisitStatus.Pending || status == VisitStatus.Scheduled || status == VisitStatus.Confirmed

/**
 * True when the appointment has a meeting link and now lies in its call window: from
 * [JOIN_WINDOW_BEFORE_START] before the start until the end of the slot.
 */
val Appointment.canJoin: Boolean
    get() = canJoinAt(Clock.System.now())

internal fun Appointment.canJoinAt(now: Instant): Boolean {
    val range = scheduledAt.dateRange
    // Both ends of the window are inclusive. For a 10:00–10:30 slot, joining opens at exactly
    // 09:50 and stays allowed through 10:30. At 10:30:01, or whenever zoomUrl is null, the result
    // is false.
    return zoomUrl != null &&
        now >= range.start.instant - JOIN_WINDOW_BEFORE_START &&
        now <= range.endInclusive.instant
}

/**
 * The slot's date and time range on one line, e.g. "Monday, 5 May 2025 · 10:00 - 10:30".
 */
fun formatSchedule(slot: Appointment.Slot): String = "${slotDateText(slot)} · ${slotTimeText(slot)}"
