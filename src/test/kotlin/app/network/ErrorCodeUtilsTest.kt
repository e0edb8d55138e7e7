/*
 * Pins how ErrorCodeUtils sorts numeric server codes into expired, revoked, refreshable,
 * retryable, fatal and fallback groups. Each test passes literal codes to the predicates and
 * checks the boolean each one returns, so a change to a code table fails an assertion here.
 */
package app.network

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ErrorCodeUtilsTest {
    @Test
    fun expiredTokenAndKeyAskForARefresh() {
        assertTrue(ErrorCodeUtils.isSessionExpiredError(400302))
        assertTrue(ErrorCodeUtils.isSessionExpiredError(400309))
        assertFalse(ErrorCodeUtils.isSessionRevokedError(400309))
        assertTrue(ErrorCodeUtils.isSessionRefreshable(400309))
    }

    @Test
    fun revokedCodesEndTheSession() {
        listOf(400300, 400301, 400310).forEach {
            assertTrue(ErrorCodeUtils.isSessionRevokedError(it))
            assertFalse(ErrorCodeUtils.isSessionExpiredError(it))
        }
    }

    @Test
    fun networkErrorsAreRetriedAndFallBack() {
        assertFalse(ErrorCodeUtils.isNonRetryable(800200))
        assertFalse(ErrorCodeUtils.isFatalError(800502))
        assertFalse(ErrorCodeUtils.isFallbackExcluded(800120))
        // 400310 is a revoked code and is kept out of fallback, while the network code 800120 is
        // not.
        assertTrue(ErrorCodeUtils.isFallbackExcluded(400310))
        assertTrue(800180 in ErrorCodeUtils.fallbackErrorCodes())
    }
}
