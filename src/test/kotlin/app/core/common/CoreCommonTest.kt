/*
 * Checks MonotonicLong's compare-and-store and which codes fall into each ErrorCodes group.
 */
package app.core.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** MonotonicLong's strict raise/lower and the ErrorCodes groups. */
class CoreCommonTest {
    @Test
    fun raiseAndLowerStoreOnlyStrictlyBetterValues() {
        val value = MonotonicLong(5)
        // Equal values are not stored: raiseTo(5) on 5 returns false, and so does lowerTo(7) on 7.
        assertFalse(value.raiseTo(5))
        assertTrue(value.raiseTo(7))
        assertFalse(value.lowerTo(7))
        assertTrue(value.lowerTo(3))
        assertEquals(3L, value.getValue())
    }

    @Test
    fun recoverableCoversRateLimitAndFatalCodes() {
        assertTrue(ErrorCodes.isRecoverable(400302))
        assertTrue(ErrorCodes.isRecoverable(400300))
        // 900020 is not recoverable yet is among the allowed codes, so the two groups are separate
        // sets.
        assertFalse(ErrorCodes.isRecoverable(900020))
        assertEquals(setOf(900020, 900500, 400108, 400201), ErrorCodes.getAllowedCodes())
    }
}
