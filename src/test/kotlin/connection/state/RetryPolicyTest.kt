/*
 * Checks RetryPolicy.delayFor: attempt 0 waits nothing, and attempt n waits interval times
 * multiplier to the power n-1, in milliseconds, capped at maxInterval.
 */
package connection.state

import org.junit.Assert.assertEquals
import org.junit.Test

class RetryPolicyTest {
    @Test
    fun firstAttemptAfterResetGoesOutAtOnce() {
        assertEquals(0f, RetryPolicy().delayFor(0), 0f)
    }

    @Test
    fun delayGrowsByTheMultiplierUpToTheMaximum() {
        val policy = RetryPolicy(interval = 3f, maxInterval = 20f, multiplier = 2)
        assertEquals(3000f, policy.delayFor(1), 0f)
        assertEquals(6000f, policy.delayFor(2), 0f)
        assertEquals(12000f, policy.delayFor(3), 0f)
        // 3 × 2³ would be 24 s, so the 20 s cap gives 20000 ms.
        assertEquals(20000f, policy.delayFor(4), 0f)
        assertEquals(20000f, policy.delayFor(50), 0f)
    }
}
