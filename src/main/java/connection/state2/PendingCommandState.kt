/*
 * Holds the logged-in session and decides how each later event leaves it. Socket drops and network
 * loss go to InternalDisconnectedState, moving to the background goes to ReconnectingState, and a
 * disconnect goes to LogoutState. Connects made while logged in are answered at once.
 */
package connection.state2

import app.net.config.DnsFallbackState
import com.sendbird.android.exception.SendbirdException
import commands.LoginCommand
import connection.state.ConnectionContext
import connection.state.ConnectionHelper
import connection.state.LogoutReason
import logging.Logger2
import reconnect.ReconnectBypass
import user.UserInfo

/**
 * Logged in: the socket is open with the session that the LOGI answer brought.
 */
class PendingCommandState(
    val session: LoginCommand.Success,
) : ConnectionState {
    override fun onCreate2(context: ConnectionContext) {
        super.onCreate2(context)
        // Entering this state is where the context keeps the login's session.
        context.handleCommand(session)
    }

    /**
     * A one-element list keeps this answer apart from any other waiting handlers.
     */
    override fun connect3(context: ConnectionContext, handler: (UserInfo?, SendbirdException?) -> Unit) {
        super.connect3(context, handler)
        // Already logged in: the caller gets the user at once.
        ConnectionHelper.dispatch(mutableListOf(handler), context, session.user, null)
    }

    override fun reconnect2(context: ConnectionContext, fromPublic: Boolean) {
        super.reconnect2(context, fromPublic)
        // Only a public reconnect request restarts the connection. Internal ones are ignored while
        // logged in.
        if (fromPublic) {
            context.setState(ReconnectingState2(false))
        }
    }

    override fun onWebSocketFailed2(context: ConnectionContext, dnsState: DnsFallbackState?, e: SendbirdException) {
        super.onWebSocketFailed2(context, dnsState, e)
        // A dropped socket is reconnected at once.
        context.setState(InternalDisconnectedState(ReconnectBypass(false), e))
    }

    override fun onWebSocketClosed2(context: ConnectionContext, code: Int) {
        super.onWebSocketClosed2(context, code)
        // The close code is not passed on, so this disconnect carries no cause.
        context.setState(InternalDisconnectedState(ReconnectBypass(false)))
    }

    override fun onNetworkDisconnected2(context: ConnectionContext) {
        super.onNetworkDisconnected2(context)
        // Waits for the network to come back.
        context.setState(InternalDisconnectedState())
    }

    override fun onEnterBackground2(context: ConnectionContext) {
        super.onEnterBackground2(context)
        context.setState(ReconnectingState)
    }

    override fun onSessionError2(context: ConnectionContext, e: SendbirdException) {
        super.onSessionError2(context, e)
        // Keeps the session error as the cause of the disconnect instead of logging out.
        context.setState(InternalDisconnectedState(cause = e))
    }

    override fun disconnect2(context: ConnectionContext, logoutReason: LogoutReason, handler: () -> Unit) {
        Logger2.debug("[$name] disconnect(reason: $logoutReason, handler: $handler)")
        // The state changes before the disconnect handler is set.
        context.setState(LogoutState(logoutReason))
        context.setDisconnectHandler { handler() }
    }

    override fun toString(): String = "$name(session=$session)"
}
