/*
 * Adds LocalDate.today(), the current system-clock date in the device's default time zone.
 */
package datetime

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

fun LocalDate.Companion.today(): LocalDate = Clock.System
    .now()
    .toLocalDateTime(TimeZone.currentSystemDefault())
    .date
