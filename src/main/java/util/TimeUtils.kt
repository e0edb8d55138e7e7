/*
 * Small time helpers for logging and durations.
 */
package util

/**
 * A delay in milliseconds as the logs print it, e.g. "1500ms (1.5s)".
 */
fun Long.formatDelay(): String = "${this}ms (${this / 1000.0}s)"

/**
 * For example, normalize(difference(500, 200)) is normalize(-300), which gives 0.
 */
object TimeUtils {
    /** The time from start to end; negative when end comes first. */
    fun difference(start: Long, end: Long): Long = end - start

    /** A time span that can't be negative. */
    fun normalize(span: Long): Long = maxOf(span, 0L)
}
