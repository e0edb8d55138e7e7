/*
 * Tests the appointment list's decisions. Every slot is fixed in the Paris zone, and appointments
 * are copies of one sample that differ in id, status, slot and join link. The time rules checked
 * are the join window, what counts as upcoming, slot text and grouping by date. The tests that
 * call canJoinAt and isCurrent pass either an explicit instant or slots placed relative to the
 * real clock.
 */
package app.appointments

import app.appointments.confirm.SlotMapper
import app.common.Uri2
import app.common.parseUri
import app.common.randomUuid
import app.filter.isCurrent
import app.fixtures.SampleData
import app.formatting.slotDateText
import app.formatting.slotTimeText
import app.model.Appointment
import app.model.Appointment.VisitStatus
import app.ui.appointments.utils.canJoinAt
import app.ui.appointments.utils.isCancelledOrPending
import datetime.ZonedDateTimeValue
import java.util.Locale
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Rules the appointments list decides: which appointments are upcoming, which can be joined or
 * cancelled, and how a slot reads.
 */
class AppointmentRulesTest {

    /**
     * A fixed zone keeps the texts and date groups independent of the machine's zone. In May,
     * Paris is two hours ahead of UTC.
     */
    private val zone = TimeZone.of("Europe/Paris")

    private fun slot(startIso: String, minutes: Int): Appointment.Slot {
        val start = ZonedDateTimeValue(Instant.parse(startIso), zone)
        // The slot is a closed range from start to start plus minutes; the second argument is
        // null.
        return Appointment.Slot(start..start.plus(minutes = minutes), null)
    }

    /**
     * A fresh id makes each copy distinct, and the link defaults to a join URL, so joinability
     * depends only on status, slot and link.
     */
    private fun appointment(status: VisitStatus, slot: Appointment.Slot, url: Uri2? = parseUri("https://meet.localhost/j/1")) =
        SampleData.createAppointment().copy(id = randomUuid(), status = status, scheduledAt = slot, zoomUrl = url)

    @Test
    fun `a call can be joined from ten minutes before the start until the end of the slot`() {
        val a = appointment(VisitStatus.Confirmed, slot("2025-05-05T08:00:00Z", 30))
        val start = Instant.parse("2025-05-05T08:00:00Z")
        // The window runs from 10 minutes before the start to the end, and both bounds are
        // included. So 07:50Z and 08:30Z can join, while 07:49Z and 08:31Z cannot.
        assertFalse(a.canJoinAt(start - 11.minutes))
        assertTrue(a.canJoinAt(start - 10.minutes))
        assertTrue(a.canJoinAt(start + 30.minutes))
        assertFalse(a.canJoinAt(start + 31.minutes))
        // Without a join link, even the start instant cannot join.
        assertFalse(a.copy(zoomUrl = null).canJoinAt(start))
    }

    @Test
    fun `only open appointments can still be joined or cancelled`() {
        val s = slot("2025-05-05T08:00:00Z", 30)
        // Keeps, in enum order, the statuses for which isCancelledOrPending holds; the assertion
        // pins them to Pending, Scheduled and Confirmed.
        val open = VisitStatus.entries.filter { appointment(it, s).isCancelledOrPending }
        assertEquals(listOf(VisitStatus.Pending, VisitStatus.Scheduled, VisitStatus.Confirmed), open)
    }

    @Test
    fun `appointments are upcoming until their slot ends unless cancelled or completed`() {
        // Slots are placed relative to the real clock, since isCurrent is given no time.
        val now = Clock.System.now()
        fun slotAt(offsetStart: kotlin.time.Duration): Appointment.Slot {
            val start = ZonedDateTimeValue(now + offsetStart, zone)
            return Appointment.Slot(start..start.plus(minutes = 30), null)
        }
        // partition keeps list order. The Confirmed slot began 10 minutes ago and runs 30, so it
        // is still upcoming. The Cancelled slot is in the future but past anyway, and the
        // Scheduled slot ended over an hour ago.
        val (upcoming, past) = listOf(
            appointment(VisitStatus.Scheduled, slotAt(2.hours)),
            appointment(VisitStatus.Confirmed, slotAt(-10.minutes)),
            appointment(VisitStatus.Cancelled, slotAt(2.hours)),
            appointment(VisitStatus.Scheduled, slotAt(-2.hours)),
        ).partition { isCurrent(it) }
        assertEquals(listOf(VisitStatus.Scheduled, VisitStatus.Confirmed), upcoming.map { it.status })
        assertEquals(listOf(VisitStatus.Cancelled, VisitStatus.Scheduled), past.map { it.status })
    }

    @Test
    fun `slot texts use the slot's own zone`() {
        // The default locale is saved and restored in finally, so the US setting cannot leak into
        // other tests.
        val previous = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            val s = slot("2025-05-04T22:30:00Z", 30)
            // 22:30Z in Paris is 00:30 on 5 May, so the date shown is the slot's local date, not
            // the UTC date.
            assertEquals("Monday, 5 May 2025", slotDateText(s))
            assertEquals("00:30 - 01:00", slotTimeText(s))
        } finally {
            Locale.setDefault(previous)
        }
    }

    @Test
    fun `slots are grouped under the local date of their start`() {
        // In Paris, 21:30Z is 23:30 on 4 May, 22:30Z is 00:30 on 5 May, and 08:00Z is 10:00 on 5
        // May. That gives groups of 1 and 2.
        val slots = listOf(slot("2025-05-04T21:30:00Z", 30), slot("2025-05-04T22:30:00Z", 30), slot("2025-05-05T08:00:00Z", 30))
        val groups = SlotMapper.map(slots)
        assertEquals(listOf(LocalDate(2025, 5, 4), LocalDate(2025, 5, 5)), groups.map { it.date })
        assertEquals(listOf(1, 2), groups.map { it.slots.size })
    }
}
