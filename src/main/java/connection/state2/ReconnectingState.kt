/*
 * Singleton state for a reconnect in progress. A forced reconnect moves to ReconnectingState2,
 * connect moves to ConnectingState with the resume shown, creation asks the context to disconnect,
 * and disconnect moves to LogoutState and stores the caller's handler.
 */
package connection.state2

import connection.state.ConnectionContext
import connection.state.LogoutReason
import com.sendbird.android.exception.SendbirdException
import logging.Logger2
import user.UserInfo

object ReconnectingState : ConnectionState {
    override fun reconnect2(context: ConnectionContext, force: Boolean) {
        super.reconnect2(context, force)
        // Without force, the call runs only the base behavior and the state stays the same.
        if (force) {
            context.setState(ReconnectingState2(false))
        }
    }

    override fun connect3(context: ConnectionContext, handler: (UserInfo?, SendbirdException?) -> Unit) {
        super.connect3(context, handler)
        context.setState(ConnectingState(handler, showResumeToConnecting = true))
    }

    override fun onCreate2(context: ConnectionContext) {
        super.onCreate2(context)
        context.tryDisconnect()
    }

    override fun disconnect2(context: ConnectionContext, logoutReason: LogoutReason, handler: () -> Unit) {
        Logger2.debug("[$name] disconnect(reason: $logoutReason, handler: $handler)")
        context.setState(LogoutState(logoutReason))
        // The handler runs once the disconnect has completed
        context.setDisconnectHandler { handler() }
    }
}
