/*
 * Idle state: connect moves straight to ConnectingState, while disconnect keeps this state and
 * only stores the caller's handler on the context.
 */
package connection.state2

import connection.state.ConnectionContext
import connection.state.LogoutReason
import com.sendbird.android.exception.SendbirdException
import logging.Logger2
import user.UserInfo

object InitializedState : ConnectionState {
    override fun connect3(context: ConnectionContext, handler: (UserInfo?, SendbirdException?) -> Unit) {
        super.connect3(context, handler)
        // showResumeToConnecting is false here, whereas ReconnectingState passes true for the same
        // transition.
        context.setState(ConnectingState(handler, showResumeToConnecting = false))
    }

    override fun disconnect2(context: ConnectionContext, logoutReason: LogoutReason, handler: () -> Unit) {
        Logger2.debug("[$name] disconnect(handler: $handler)")
        context.setDisconnectHandler { handler() }
    }

    override fun toString(): String {
        return "InitializedState"
    }
}
