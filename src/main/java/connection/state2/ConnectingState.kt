/*
 * Runs one login attempt. Entering the state starts the login timer and opens the socket, and
 * every later event either completes the login or goes through onConnectionFailed. Connects made
 * while the attempt runs join the same handler list, and ConnectionHelper answers all of them once
 * with the outcome. On success the session passes to PendingCommandState. On failure the socket is
 * closed and the state picks a reconnectable disconnected state or a logout.
 */
package connection.state2

import app.net.config.DnsFallbackState
import app.network.ErrorCodeUtils
import com.sendbird.android.exception.SendbirdConnectionCanceledException
import com.sendbird.android.exception.SendbirdConnectionClosedAfterDnsException
import com.sendbird.android.exception.SendbirdConnectionClosedException
import com.sendbird.android.exception.SendbirdException
import commands.LoginCommand
import connection.state.ConnectionContext
import connection.state.ConnectionHelper
import connection.state.LogoutReason
import logging.Logger2
import user.UserInfo

/**
 * A connect with the user id and access token: the socket is opened on entry and the state waits
 * for the LOGI answer until the login timeout. showResumeToConnecting is true when the connect
 * came from a disconnected state that had a session, so a failed connect leaves the connection
 * waiting to reconnect instead of logging out.
 */
class ConnectingState(
    handler: (UserInfo?, SendbirdException?) -> Unit,
    private val showResumeToConnecting: Boolean,
) : ConnectionState {
    private val handlers: MutableList<(UserInfo?, SendbirdException?) -> Unit> = mutableListOf(handler)

    override fun onCreate2(context: ConnectionContext) {
        super.onCreate2(context)
        // The timer starts before the socket opens, so an attempt that hangs still ends in
        // onStateTimedOut2.
        context.startStateTimer2(context.getClock().loginTimeout)
        try {
            context.tryConnect()
        } catch (e: SendbirdException) {
            onConnectionFailed(context, e)
        }
    }

    override fun connect3(context: ConnectionContext, handler: (UserInfo?, SendbirdException?) -> Unit) {
        super.connect3(context, handler)
        // A second connect during the attempt gets the same outcome as the first, not a new
        // attempt.
        handlers += handler
    }

    override fun onLogiReceived2(context: ConnectionContext, command: LoginCommand) {
        super.onLogiReceived2(context, command)
        when (command) {
            is LoginCommand.Success -> {
                // Stops the login timer first, so it cannot fail an attempt that has already
                // succeeded.
                context.cancelPending()
                context.setState(PendingCommandState(command))
                context.notifyUserConnected()
                // Handlers are answered last, after the move to the logged-in state.
                ConnectionHelper.dispatch(handlers, context, command.user, null)
            }
            is LoginCommand.Failure -> onConnectionFailed(context, command.exception)
        }
    }

    override fun onWebSocketFailed2(context: ConnectionContext, dnsState: DnsFallbackState?, e: SendbirdException) {
        super.onWebSocketFailed2(context, dnsState, e)
        onConnectionFailed(
            context,
            if (dnsState == DnsFallbackState.FAILED_AFTER_FALLBACK_DNS) {
                SendbirdConnectionClosedAfterDnsException("onWebSocketFailedUnexpectedly() called when in ConnectingState.")
            } else {
                SendbirdConnectionClosedException("onWebSocketFailedUnexpectedly() called when in ConnectingState.")
            },
        )
    }

    override fun onWebSocketClosed2(context: ConnectionContext, code: Int) {
        super.onWebSocketClosed2(context, code)
        onConnectionFailed(context, SendbirdConnectionClosedException("onWebSocketClosedUnexpectedly() called when in ConnectingState."))
    }

    override fun onStateTimedOut2(context: ConnectionContext) {
        super.onStateTimedOut2(context)
        onConnectionFailed(context, SendbirdException("WebSocket Connection failure [TIMEOUT]", 800190))
    }

    override fun onEnterBackground2(context: ConnectionContext) {
        super.onEnterBackground2(context)
        // Moving to the background cancels the attempt, and the cancel still goes through the
        // usual failure path.
        onConnectionFailed(context, SendbirdConnectionCanceledException("Moved to background when in ConnectingState."))
    }

    override fun disconnect2(context: ConnectionContext, logoutReason: LogoutReason, handler: () -> Unit) {
        Logger2.debug("[$name] disconnect(reason: $logoutReason, handler: $handler)")
        context.cancelPending()
        context.tryDisconnect()
        // Always logs out with the caller's reason, even when showResumeToConnecting would have
        // kept a failed attempt reconnectable.
        context.setState(LogoutState(logoutReason))
        // Waiting connects learn of the cancel before the disconnect handler is set.
        ConnectionHelper.dispatch(
            handlers,
            context,
            null,
            SendbirdConnectionCanceledException("disconnect() called when in ConnectingState."),
        )
        context.setDisconnectHandler { handler() }
    }

    /**
     * With the local cache on, the cached user answers the waiting handlers together with the
     * error, unless the error is about the session itself.
     */
    private fun onConnectionFailed(context: ConnectionContext, e: SendbirdException) {
        Logger2.error("[$name] onConnectionFailed(e: $e)")
        // The timer is stopped and the socket closed on every failure path, including the timeout
        // itself.
        context.cancelPending()
        context.tryDisconnect()
        // The cached user stands in only when the local cache is used and the error code is not
        // excluded from fallback. Even then it may be null.
        val fallbackUser = if (context.isNetworkConnected() && !ErrorCodeUtils.isFallbackExcluded(e.code)) {
            context.getUserCacheHandler()
        } else {
            null
        }
        // For example, a first connect with no cached user logs out and the handlers get (null,
        // e). With a cached user they get (user, e), and the connection stays waiting to
        // reconnect.
        context.setState(
            if (showResumeToConnecting || fallbackUser != null) {
                InternalDisconnectedState(cause = e)
            } else {
                LogoutState(LogoutReason.NORMAL)
            },
        )
        ConnectionHelper.dispatch(handlers, context, fallbackUser, e)
    }

    override fun toString(): String = "$name(showResumeToConnecting=$showResumeToConnecting)"
}
