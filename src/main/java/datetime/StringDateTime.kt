/*
 * Parses an ISO instant string into a ZonedDateTimeValue, keeping its offset.
 */
package datetime

fun String.toDateTime(): ZonedDateTimeValue =
    ZonedDateTimeValue.parse(this)
