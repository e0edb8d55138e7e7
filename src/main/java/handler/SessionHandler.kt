package handler

import model.ServiceType
import session.SessionKeyInfo
import session.SessionRefreshResult

/**
 * What a session refresher asks of the manager that owns the session.
 */
interface SessionHandler {
    /** Takes a refreshed key; false when there is no session to update or the key was not taken. */
    fun updateSessionKey(sessionKeyInfo: SessionKeyInfo): Boolean

    /** The services of the current session; empty without one. */
    fun getServices(): List<ServiceType>

    /** Asks the app for a new access token. */
    fun requestNewToken(sessionTokenRequester: SessionTokenRequester)

    /** Told the outcome of every refresh run. */
    fun onRefreshResult(refreshResult: SessionRefreshResult)
}
