package user

import app.auth2.SessionUser

/**
 * Keeps the current user's data as the connection reports it.
 */
interface UserCacheDelegate {
    /** Takes the user and settings of a successful login. */
    fun updateSession(session: SessionUser)

    /** True once the cached data of the user is loaded. */
    fun isCacheReady(): Boolean
}
