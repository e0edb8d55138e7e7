/*
 * Classifies integer error codes by membership in two fixed sets and one list. The four policy
 * checks below are one and the same test, membership in either session set, each named for the
 * decision it feeds.
 */
package app.network

/**
 * Groups the server's and the client's error codes by what the connection and the session do
 * about them. 400302 (session token expired) and 400309 (session key expired) ask for a refresh;
 * 400300 (user deactivated), 400301 (user not found) and 400310 (session token revoked) end the
 * session.
 */
object ErrorCodeUtils {
    /**
     * A code in neither set, such as 800200, is neither expired nor revoked, so all four policy
     * checks give false for it.
     */
    private val sessionExpiredCodes = setOf(400302, 400309)
    private val sessionRevokedCodes = setOf(400300, 400301, 400310)

    /** Connection closed (800200), connection required (800101) and ack timeout (800180). */
    private val fallbackCodes = listOf(800200, 800101, 800180)

    /**
     * For example, 400309 gives true here, and then every policy check below gives true as well.
     */
    fun isSessionExpiredError(code: Int): Boolean = code in sessionExpiredCodes

    /**
     * 400300 gives true here but false from isSessionExpiredError, yet the policy checks treat it
     * just like 400309.
     */
    fun isSessionRevokedError(code: Int): Boolean = code in sessionRevokedCodes

    /**
     * An answer about the session itself: asking again over another way (the API instead of
     * LOGI) can't change it.
     */
    fun isFatalError(code: Int): Boolean = isSessionExpiredError(code) || isSessionRevokedError(code)

    /**
     * A request that failed with one of these goes to the session refresher, which renews an
     * expired session and closes a revoked one.
     */
    fun isSessionRefreshable(code: Int): Boolean = isSessionExpiredError(code) || isSessionRevokedError(code)

    /**
     * A login that failed with one of these is not retried; the session refresher takes over.
     */
    fun isNonRetryable(code: Int): Boolean = isSessionExpiredError(code) || isSessionRevokedError(code)

    /**
     * The cached user is not handed out as a fallback when the login failed because of the
     * session itself.
     */
    fun isFallbackExcluded(code: Int): Boolean = isSessionExpiredError(code) || isSessionRevokedError(code)

    /**
     * A socket command that failed with one of these is sent again through its API fallback.
     */
    fun fallbackErrorCodes(): List<Int> = fallbackCodes
}
