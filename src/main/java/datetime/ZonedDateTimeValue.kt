/*
 * Pairs an instant with a time zone so a moment can be compared, shifted and printed in its own
 * zone. Equality, hashing and ordering use only the instant, so equal moments in different zones
 * are equal. Calendar arithmetic applies a DateTimePeriod in the held zone, and parse recovers the
 * zone from the string's Z or numeric offset.
 */
package datetime

import kotlin.time.Duration
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.asTimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

class ZonedDateTimeValue(val instant: Instant, val timeZone: TimeZone) : Comparable<ZonedDateTimeValue> {
    /**
     * Computed once at construction: the wall-clock fields of the instant in the held zone.
     */
    val dateTime = instant.toLocalDateTime(timeZone)
    
    /**
     * Hour of day (0–23) of that local date-time.
     */
    val localDateTimeField: Int get() = dateTime.hour
    
    val localDate get() = dateTime.date

    fun compareInstants(other: ZonedDateTimeValue) = this.instant.compareTo(other.instant)

    override fun compareTo(other: ZonedDateTimeValue) = compareInstants(other)
    /**
     * Applies the period in the held zone, so day and month steps follow its calendar; millis
     * become nanoseconds, e.g. 1500 becomes 1_500_000_000.
     */
    fun plus(
        years: Int = 0,
        months: Int = 0,
        days: Int = 0,
        hours: Int = 0,
        minutes: Int = 0,
        seconds: Int = 0,
        millis: Long = 0
    ) = ZonedDateTimeValue(
        instant.plus(
            DateTimePeriod(
                years = years,
                months = months,
                days = days,
                hours = hours,
                minutes = minutes,
                seconds = seconds,
                nanoseconds = millis * 1_000_000
            ), timeZone
        ), timeZone
    )

    override fun equals(other: Any?) = this === other || other is ZonedDateTimeValue && compareInstants(other) == 0
    override fun hashCode() = instant.hashCode()


    fun minus(
        years: Int = 0,
        months: Int = 0,
        days: Int = 0,
        hours: Int = 0,
        minutes: Int = 0,
        seconds: Int = 0,
        millis: Long = 0
    ) =
        ZonedDateTimeValue(
            instant.minus(
                DateTimePeriod(
                    years = years,
                    months = months,
                    days = days,
                    hours = hours,
                    minutes = minutes,
                    seconds = seconds,
                    nanoseconds = millis * 1_000_000
                ), timeZone
            ), timeZone
        )

    /**
     * Returns other minus this, so the result is positive when other is later.
     */
    fun until(other: ZonedDateTimeValue) =
        other.instant - this.instant
    
    /**
     * Adds an exact Duration, ignoring calendar rules, and keeps the zone.
     */
    fun plusMillis(it: Duration) = ZonedDateTimeValue(instant.plus(it), timeZone)

    fun toLocalDate(timeZone: TimeZone) = this.toLocalDateTime(timeZone).date
    fun toLocalDateTime(timeZone: TimeZone) = this.instant.toLocalDateTime(timeZone)

    companion object {

        fun now() = ZonedDateTimeValue(Clock.System.now(), TimeZone.currentSystemDefault())
        fun parse(isoString: String): ZonedDateTimeValue {
            val instant = Instant.parse(isoString)

            // A trailing Z means UTC; otherwise the offset starts at the first '+' after 'T', else
            // the first '-' after it, so 'T10:00-05:00' yields '-05:00'.
            return ZonedDateTimeValue(instant, if (isoString.last() == 'Z') TimeZone.UTC else {
                val index = isoString.indexOf('T')
                val plusIndex = isoString.indexOf('+', index)
                val minusIndex = if (plusIndex == -1) isoString.indexOf('-', index) else plusIndex
                val offset = isoString.substring(minusIndex)
                UtcOffset.parse(offset).asTimeZone()
            })
        }
    }

    /**
     * Pattern xxx prints a numeric offset, so UTC values end in +00:00, not Z.
     */
    override fun toString(): String =
        this.format3("yyyy-MM-dd'T'HH:mm:ssxxx")
    
}
