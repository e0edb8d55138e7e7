/*
 * Parses ISO-8601 text with toDateTime. The written offset becomes the time zone and drives both
 * the local fields and toString, which prints whole seconds and a numeric offset. Equality,
 * hashCode, until and the plus helpers work on the instant.
 */
package datetime

import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.datetime.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

/** Parsing keeps the written offset; equality, until and plus work on the instant. */
class ZonedDateTimeValueTest {
    @Test
    fun zIsUtcAndPrintsAsZeroOffset() {
        val value = "2024-03-10T08:30:00Z".toDateTime()
        assertEquals(TimeZone.UTC, value.timeZone)
        assertEquals("2024-03-10T08:30:00+00:00", value.toString())
    }

    @Test
    fun aWrittenOffsetIsKeptForLocalFieldsAndPrinting() {
        val value = "2024-03-10T08:30:15.250-05:00".toDateTime()
        assertEquals(8, value.dateTime.hour)
        // The .250 fraction is left out of toString, which prints only to the second.
        assertEquals("2024-03-10T08:30:15-05:00", value.toString())
        assertEquals("2024-03-11T01:00:00+02:00", "2024-03-11T01:00:00+02:00".toDateTime().toString())
    }

    @Test
    fun theSameInstantInTwoZonesIsEqual() {
        assertEquals("2024-03-10T08:30:00Z".toDateTime(), "2024-03-10T10:30:00+02:00".toDateTime())
        assertEquals(
            "2024-03-10T08:30:00Z".toDateTime().hashCode(),
            "2024-03-10T10:30:00+02:00".toDateTime().hashCode()
        )
    }

    @Test
    fun untilIsPositiveWhenTheOtherIsLater() {
        val start = "2024-03-10T08:00:00Z".toDateTime()
        val end = "2024-03-10T08:45:00Z".toDateTime()
        // 45 minutes is 2,700,000 ms, and adding that back to start lands on end.
        assertEquals(2700000L, start.until(end).inWholeMilliseconds)
        assertEquals(end, start.plusMillis(start.until(end)))
    }

    @Test
    fun plusAndMinusTakeMillisecondsAndCalendarFields() {
        val start = "2024-01-31T12:00:00Z".toDateTime()
        assertEquals(1500.milliseconds, start.until(start.plus(millis = 1500)))
        // One month after 31 January clamps to 29 February, the last day of that leap-year month.
        assertEquals("2024-02-29T12:00:00+00:00", start.plus(months = 1).toString())
        assertEquals((-2).hours, start.until(start.minus(hours = 2)))
    }

    @Test(expected = IllegalArgumentException::class)
    fun textWithoutOffsetIsRejected() {
        "2024-03-10T08:30:00".toDateTime()
    }
}
