/*
 * Gives the connection states one interface through which they drive the socket, timer and state
 * changes and read the app and cache conditions. The states call into it from their event
 * handlers. The name check in setState makes moving to a state of the current name a no-op.
 */
package connection.state

import com.sendbird.android.auth.stat.B_2
import com.sendbird.android.exception.SendbirdException
import commands.LoginCommand
import connection.state2.ConnectionState
import user.UserInfo

/**
 * What a ConnectionState acts on: the socket, the state timer, the current state and the
 * listeners of the connection. ConnectionStateManager is the one implementation.
 */
interface ConnectionContext {
    /** The token and host that the next connect uses. */
    var connectionData: ConnectionData

    /** How a lost connection is retried. */
    val retryPolicy: RetryPolicy
        get() = DEFAULT_RETRY_POLICY

    /**
     * Moves to destination; returns false (and does nothing) when destination has the name of
     * the current state.
     */
    fun setState(destination: ConnectionState): Boolean

    /** Opens a socket that logs in with the user id and access token. */
    fun tryConnect()

    /** Opens a socket that logs in with the stored session key; throws without one. */
    fun tryReconnect()

    /** Closes the current socket with a normal close frame. */
    fun tryDisconnect()

    /** Drops the current socket at once. */
    fun disconnectWebSocket()

    /** Starts the one state timer; onStateTimedOut2 of the then current state runs when it fires. */
    fun startStateTimer2(timeout: Long)

    /** Stops the state timer. */
    fun cancelPending()

    /** Runs the handler apart from the state events. */
    fun setDisconnectHandler(lambda: () -> Unit)

    /** Hands a login error to the session, which refreshes or closes it. */
    fun onSessionError(e: SendbirdException)

    /** Keeps the session that a login brought. */
    fun handleCommand(command: LoginCommand.Success)

    fun isSessionActive(): Boolean

    fun isCacheReady(): Boolean

    /** True when the local cache is used, so the cached user can stand in while offline. */
    fun isNetworkConnected(): Boolean

    fun isAppForeground(): Boolean

    /** The cached current user. */
    fun getUserCacheHandler(): UserInfo?

    fun getClock(): CacheStore

    fun getTimeOffset(): Long

    /**
     * The collector that connection stats are reported to.
     */
    fun getStatCollector(): B_2

    /**
     * ConnectingState calls notifyUserConnected only after a successful login has moved it to
     * PendingCommandState.
     */
    fun notifyConnected()

    fun notifyReconnected()

    fun notifyDisconnected()

    fun notifyUserConnected()

    fun notifyUserDisconnected()
}

/**
 * One shared default: a 3 s wait, doubling, capped at 20 s, with at most 5 retries.
 */
private val DEFAULT_RETRY_POLICY = RetryPolicy()
