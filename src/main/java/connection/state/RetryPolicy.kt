/*
 * Computes retry delays from a capped geometric backoff.
 */
package connection.state

/**
 * How a lost connection is retried. The first attempt after a reset (retryCount 0) goes out at
 * once; the next ones wait interval seconds, multiplied by multiplier for each further failure, up
 * to maxInterval seconds. A maxRetryCount of -1 retries without a limit.
 */
class RetryPolicy(
    val interval: Float = 3f,
    val maxInterval: Float = 20f,
    val multiplier: Int = 2,
    val maxRetryCount: Int = 5,
) {
    /**
     * The delay in milliseconds before the attempt that follows retryCount failures.
     */
    fun delayFor(retryCount: Int): Float {
        // With the defaults, retryCount 1 gives 3000, 2 gives 6000 and 3 gives 12000. At 4 the
        // delay reaches 24 s, which hits the 20 s cap and returns 20000.
        if (retryCount <= 0) return 0f
        var seconds = interval
        repeat(retryCount - 1) {
            seconds *= multiplier
            // Stops at the cap, so a large retryCount cannot keep growing the float.
            if (seconds >= maxInterval) return maxInterval * 1000f
        }
        return minOf(seconds, maxInterval) * 1000f
    }
}
