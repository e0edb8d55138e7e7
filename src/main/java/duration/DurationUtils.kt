/*
 * Converts between kotlin.time.Duration and ISO-8601 text: format writes it with toIsoString, and
 * the shared parser reads it back with Duration.parseIsoString.
 */
package duration

import kotlin.time.Duration

/**
 * Durations are stored as ISO-8601 text, e.g. "PT30M" for thirty minutes.
 */
object DurationUtils {
    val parser = Parser()

    fun format(duration: Duration): String = duration.toIsoString()

    class Parser {
        /**
         * Throws IllegalArgumentException when the text is not an ISO-8601 duration.
         */
        fun toMillis(text: String): Duration = Duration.parseIsoString(text)
    }
}
