package connection.state2

import connection.state.ConnectionContext
import connection.state.LogoutReason
import kotlin.jvm.functions.Function2
import log.Logger2

object InitializedState : ConnectionState {
    override fun connect3(context: ConnectionContext, handler: Function2<*, *, Unit>) {
        super.connect3(context, handler)
        // A first connect from here passes showResumeToConnecting as false.
        context.setState(ConnectingState(handler, showResumeToConnecting = false))
    }

    override fun disconnect2(context: ConnectionContext, logoutReason: LogoutReason, handler: () -> Unit) {
        Logger2.debug("[$name] disconnect(handler: $handler)")
        // No state change here: only the handler is stored, since there is no session to end.
        context.setDisconnectHandler { handler() }
    }

    override fun toString(): String {
        return "InitializedState"
    }
}
