/*
 * Converts seconds to milliseconds; toMillis(30) gives 30000.
 */
package util

import java.util.concurrent.TimeUnit

/**
 * Turns the timeouts kept in seconds into the milliseconds that timers and locks wait.
 */
object ThreadUtils {
    fun toMillis(seconds: Int): Long = TimeUnit.SECONDS.toMillis(seconds.toLong())
}
