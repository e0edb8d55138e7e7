/*
 * Three outcomes of a session refresh, each a SessionRefreshResult whose toString names the case
 * and its field, so logs show which outcome occurred.
 */
package session

import com.sendbird.android.exception.SendbirdException

/** The refresh finished; refreshed is false when no new key was needed. */
class SessionRefreshDone(val refreshed: Boolean) : SessionRefreshResult() {
    /**
     * Prints the flag so that logs can tell a refresh that did nothing from one that renewed the
     * key.
     */
    override fun toString(): String = "SessionRefreshDone(refreshed=$refreshed)"
}

/** The refresh failed and may be tried again. */
class SessionRefreshError(val exception: SendbirdException) : SessionRefreshResult() {
    override fun toString(): String = "SessionRefreshError(exception=$exception)"
}

/** The session was revoked or the app declined to refresh it; the user has to log in again. */
class SessionRefreshRevoked(val exception: SendbirdException) : SessionRefreshResult() {
    override fun toString(): String = "SessionRefreshRevoked(exception=$exception)"
}
