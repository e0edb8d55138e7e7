/*
 * Disconnected state from which most events lead back toward a connection. Regaining the network
 * while the app is in the foreground, a reconnect request, a refreshed session and entering the
 * foreground each switch to ReconnectingState2. A connect call switches to ConnectingState
 * instead. Creating the state asks the context to disconnect, and a handed-over bypass starts a
 * reconnect as soon as the state is dispatched. Only disconnect2 leads to LogoutState.
 */
package connection.state2

import connection.state.ConnectionContext
import connection.state.LogoutReason
import com.sendbird.android.exception.SendbirdException
import logging.Logger2
import reconnect.ReconnectBypass
import user.UserInfo

/**
 * reconnectBypass, when given, triggers an immediate reconnect on dispatch; cause holds the
 * exception, if any, and shows up only in toString here.
 */
class InternalDisconnectedState(
    private val reconnectBypass: ReconnectBypass? = null,
    val cause: SendbirdException? = null
) : ConnectionState {
    override fun onNetworkConnected2(context: ConnectionContext, isConnected: Boolean) {
        super.onNetworkConnected2(context, isConnected)
        // Both conditions must hold; a restored network while in the background, or a lost
        // network, leaves the state unchanged.
        if (isConnected && context.isAppForeground()) {
            context.setState(ReconnectingState2(true))
        }
    }

    override fun reconnect2(context: ConnectionContext, force: Boolean) {
        super.reconnect2(context, force)
        context.setState(ReconnectingState2(false))
    }

    override fun onSessionRefreshed2(context: ConnectionContext) {
        super.onSessionRefreshed2(context)
        // A refreshed session moves to the reconnecting state.
        context.setState(ReconnectingState2(false))
    }

    override fun onEnterForeground2(context: ConnectionContext) {
        super.onEnterForeground2(context)
        context.setState(ReconnectingState2(false))
    }

    override fun connect3(context: ConnectionContext, handler: (UserInfo?, SendbirdException?) -> Unit) {
        super.connect3(context, handler)
        context.setState(ConnectingState(handler, true))
    }

    override fun onCreate2(context: ConnectionContext) {
        super.onCreate2(context)
        // The disconnect is requested on creation, before any transition that dispatch or later
        // events may trigger.
        context.tryDisconnect()
    }

    override fun onStateDispatched2(context: ConnectionContext) {
        super.onStateDispatched2(context)
        // Reconnect straight away when a bypass was handed over
        reconnectBypass?.let {
            // Both reconnect flags come from the bypass; without a bypass nothing happens on
            // dispatch and the state waits for an event.
            context.setState(ReconnectingState2(it.lazyCallNotAllowed, it.callReconnectionStarted))
        }
    }

    override fun disconnect2(context: ConnectionContext, logoutReason: LogoutReason, handler: () -> Unit) {
        Logger2.debug("[$name] disconnect(reason: $logoutReason, handler: $handler)")
        // The state switches to LogoutState before the handler is stored on the context.
        context.setState(LogoutState(logoutReason))
        context.setDisconnectHandler { handler() }
    }

    override fun toString(): String {
        return "InternalDisconnectedState(reconnectBypass=$reconnectBypass, cause=$cause)"
    }
}
