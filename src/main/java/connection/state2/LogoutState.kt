/*
 * Logout state that asks the context to disconnect when created, then on dispatch notifies that
 * the user disconnected and returns to InitializedState. Equality and hashing depend only on the
 * reason.
 */
package connection.state2

import connection.state.ConnectionContext
import connection.state.LogoutReason
import logging.Logger2

class LogoutState(
    val reason: LogoutReason
) : ConnectionState {
    override fun onCreate2(context: ConnectionContext) {
        super.onCreate2(context)
        context.tryDisconnect()
    }

    override fun onStateDispatched2(context: ConnectionContext) {
        super.onStateDispatched2(context)
        context.notifyUserDisconnected()
        // Further disconnect calls here only store their handler and do not start another logout.
        context.setState(InitializedState)
    }

    override fun disconnect2(context: ConnectionContext, logoutReason: LogoutReason, handler: () -> Unit) {
        Logger2.debug("[$name] disconnect(reason: $logoutReason, handler: $handler)")
        context.setDisconnectHandler { handler() }
    }

    /**
     * Two separately built states with the same reason compare equal, which matches the hashCode
     * below.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is LogoutState -> false
            else -> reason == other.reason
        }
    }

    override fun hashCode(): Int {
        return reason.hashCode()
    }

    override fun toString(): String {
        return "LogoutState(reason=$reason)"
    }
}
