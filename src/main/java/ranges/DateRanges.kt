/*
 * Builds inclusive ZonedDateTimeValue ranges with Kotlin's rangeTo operator.
 */
package ranges

import datetime.ZonedDateTimeValue

object DateRanges {
    /**
     * The range includes its end: a slot from 9:00 to 9:30 contains 9:30.
     */
    fun create(start: ZonedDateTimeValue, end: ZonedDateTimeValue): ClosedRange<ZonedDateTimeValue> = start..end
}
