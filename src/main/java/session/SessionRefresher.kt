package session

import java.util.concurrent.Future

/**
 * Renews the session key (and, when needed, the access token) of one session.
 */
interface SessionRefresher {
    /** Stops the refresher; with [interruptRefresher] a running refresh is interrupted. */
    fun destroy(interruptRefresher: Boolean)

    /** Queues a refresh for the error [code] received at [ts]; null when it could not be queued. */
    fun submitRefreshTask(code: Int, ts: Long): Future<*>?
}
