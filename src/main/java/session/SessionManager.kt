/*
 * Adds token access and refresh to SessionInterface, and its defaults map that interface onto
 * them: being logged in means holding a non-empty key, an error code triggers refreshSession, and
 * the session key is the current token.
 */
package session

import app.auth2.SessionInterface
import app.command.Command
import app.command.CommandListener
import java.util.concurrent.Future

/**
 * Owns the chat session: its key, its services and the refreshes of an expired key or token.
 */
interface SessionManager : SessionInterface, CommandListener {
    /** The current session key, or null without a session. */
    fun getSessionToken(): String?

    /** True when a session key is saved on the device. */
    fun hasValidToken(): Boolean

    /** Queues a refresh for the error [code]; null when there is no session to refresh. */
    fun refreshSession(code: Int): Future<*>?

    fun hasChatService(): Boolean

    /** True while a session key is held, so an expired one can be refreshed. */
    fun shouldRefresh(): Boolean = !getSessionToken().isNullOrEmpty()

    fun onCommand2(command: Command) = onCommand(command)

    override fun isLoggedIn(): Boolean = shouldRefresh()

    override fun handleError(code: Int) {
        // The returned Future is dropped, so the caller does not wait for the refresh.
        refreshSession(code)
    }

    override fun getSessionKey(): String? = getSessionToken()
}
