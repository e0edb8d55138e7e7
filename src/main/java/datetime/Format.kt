/*
 * Formats a ZonedDateTimeValue with a java.time pattern by rebuilding it as a java.time
 * ZonedDateTime from its local date-time and zone, then handing that to DateTimeFormatter.
 */
package datetime

import android.annotation.SuppressLint
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toJavaZoneId

@SuppressLint("NewApi")
fun ZonedDateTimeValue.format3(pattern: String): String =
    DateTimeFormatter.ofPattern(pattern)
        .format(toZonedDateTime())


fun ZonedDateTimeValue.toZonedDateTime() = ZonedDateTime.of(dateTime.toJavaLocalDateTime(), timeZone.toJavaZoneId())
