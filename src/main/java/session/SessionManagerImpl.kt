/*
 * Keeps the current session and its refresher, and is driven by the commands that arrive through
 * onCommand. A login event replaces both: the old refresher is destroyed, a SessionInfo is built
 * from the event's key and services, and a SessionRefresherImpl is created with this object as its
 * SessionHandler. Session-expired commands become refresh tasks stamped with the current time. The
 * refresher calls back into updateSessionKey, getServices and onRefreshResult, and results reach
 * the listener only after setHandler was called. A disconnect event clears the session, the
 * refresher and the stored state.
 */
package session

import commands.SessionExpiredCommand
import app.auth2.AuthContext
import app.command.Command
import app.command.CommandListener
import events.OpenedEvent as ConnectedEvent
import events.DisconnectedEvent
import events.InternalDisconnectedEvent as NetworkReceiver
import events.LoginEvent as NewSessionEvent
import events.SessionEvent
import events.ReconnectingEvent as SessionUpdateEvent
import handler.SessionCallback
import handler.SessionHandler
import listener.SessionListener as SessionStateListener
import handler.SessionTokenRequester
import logging.Logger2
import connection.state.LogoutReason
import model.ServiceType
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class SessionManagerImpl(private val context: AuthContext) : SessionManager, SessionHandler,
    CommandListener
{
    private val sessionStateLazy: Lazy<SessionStateHolder> = lazy { SessionStateHolder(context.applicationContext) }
    private var currentSession: SessionInfo? = null
    private var handler: SessionStateListener? = null
    private var refresher: SessionRefresher? = null

    // Drops the session before the refresher. The flag is handed to destroy, which uses it to
    // choose between ExecutorUtils.shutdownNow and shutdown for the refresher's queue.
    @Synchronized
    private fun clearSession(interruptRefresher: Boolean) {
        Logger2.debug("clearSession(interruptRefresher=" + interruptRefresher + ")")
        setCurrentSession(null)
        val current = refresher
        if (current != null) {
            current.destroy(interruptRefresher)
        }
        refresher = null
    }

    // The old refresher is destroyed with interruption before the new one exists, so a task from
    // the previous login can no longer report through its handler. The cache flag becomes the new
    // refresher's expiringSession.
    @Synchronized
    private fun createNewSession(event: NewSessionEvent) {
        Logger2.debug("createNewSession: " + event.sessionKey)
        clearSession(true)
        setCurrentSession(
            SessionInfo.create(event.sessionKey, getSessionState(), event.services)
        )
        refresher = SessionRefresherImpl(
            context, event.token, context.isCacheEnabled, this@SessionManagerImpl
        )
    }

    private fun getSessionState(): SessionStateHolder {
        return sessionStateLazy.value
    }

    private val stubHandler: SessionCallback?
        get() = null

    private fun logoutSession(reason: LogoutReason) {
        Logger2.debug(">> SessionManagerImpl::logoutSession(${reason})")
        // Only a revoked token lets a running refresh finish without interruption; every other
        // reason interrupts it. The stored state is cleared after the in-memory session.
        clearSession(reason != LogoutReason.SESSION_TOKEN_REVOKED)
        getSessionState().clear()
    }

    override fun getSessionToken(): String? {
        return getCurrentSession()?.sessionKey
    }

    override fun hasValidToken(): Boolean {
        return getSessionState().getToken() != null
    }

    override fun requestNewToken(sessionTokenRequester: SessionTokenRequester) {
        Logger2.debug("fetchNewToken")
    }

    // Runs on the refresher's queue from RefreshTask.call. A Done result with refreshed false
    // means the request was older than the last refresh, so the listener is not told.
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun onRefreshResult(refreshResult: SessionRefreshResult) {
        Logger2.debug("onUpdateSessionTaskFinished: ${refreshResult}")
        if (refreshResult is SessionRefreshDone) {
            if (refreshResult.refreshed) {
                handler?.onSessionRefreshed()
            }
            return
        }
        if (refreshResult is SessionRefreshError) {
            handler?.onSessionError(refreshResult.exception)
            return
        }
        if (refreshResult is SessionRefreshRevoked) {
            handler?.onSessionClosed { stubHandler }
        }
    }

    override fun refreshSession(code: Int): Future<*>? {
        Logger2.info("refreshSession: ${code}, session null: ${this.getCurrentSession() == null}.")
        // This is null before the first login and after logout, because clearSession drops the
        // refresher. The timestamp lets the refresher skip requests made before its last
        // successful refresh.
        val current = refresher ?: return null
        return current.submitRefreshTask(code, System.currentTimeMillis())
    }

    fun getCurrentSession(): SessionInfo? {
        return currentSession
    }

    override fun hasChatService(): Boolean {
        return getCurrentSession()?.services?.contains(ServiceType.Chat) == true
    }

    override fun getServices(): List<ServiceType> {
        return getCurrentSession()?.services ?: emptyList()
    }

    override fun onCommand(command: Command) {
        Logger2.info("onCommand(command: $command)")
        if (command is ConnectedEvent) {
            val asc = command
            Logger2.info("AuthenticationCommand " + asc.javaClass)
            Logger2.debug("_____ connected session=" + (this.getCurrentSession() != null))
            // A key on a connect event only updates an existing session; with no session it is
            // ignored.
            asc.sessionKey?.let {
                val sessionKeyInfo = SessionKeyInfo(it, asc.services)
                getCurrentSession()?.updateKey(sessionKeyInfo)
            }
        } else if (command is NewSessionEvent) {
            createNewSession(command)
        } else if (command is DisconnectedEvent) {
            logoutSession(command.reason)
        } else if ((command is NetworkReceiver ||
                command == SessionEvent ||
                    command is SessionUpdateEvent)) {
            // nothing to handle for these commands
        } else if (command is SessionExpiredCommand) {
            refreshSession(command.reason)
        }
    }

    override fun updateSessionKey(sessionKeyInfo: SessionKeyInfo): Boolean {
        // Called by the refresher after a key refresh. A false result when there is no current
        // session makes the refresher report error 800502.
        return getCurrentSession()?.updateKey(sessionKeyInfo) ?: false
    }

    fun setHandler(handler: SessionStateListener?) {
        this.handler = handler
    }

    open fun setCurrentSession(session: SessionInfo?) {
        currentSession = session
    }

}
