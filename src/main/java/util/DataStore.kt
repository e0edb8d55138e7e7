/*
 * Formats timestamps as text with a pattern the caller gives.
 */
package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates of the stat records, written with the device's default locale and time zone.
 */
object DataStore {
    /** Null when the pattern is not a valid date pattern. */
    fun format(timestamp: Long, pattern: String): String? =
        try {
            // A new formatter is made per call, since a shared SimpleDateFormat is not
            // thread-safe.
            SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timestamp))
        } catch (e: IllegalArgumentException) {
            null
        }
}
