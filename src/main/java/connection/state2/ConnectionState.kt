/*
 * Defines the connection state machine's states: each network, socket, session, lifecycle and
 * timer event is a method that receives the shared ConnectionContext. disconnect2 is the only
 * member without a body, so every state must handle it. Every other event by default only writes a
 * verbose log line tagged with the state's name. States override just the events they react to and
 * usually call super first to keep that log line.
 */
package connection.state2

import app.net.config.DnsFallbackState
import commands.LoginCommand
import com.sendbird.android.exception.SendbirdException
import connection.state.ConnectionContext
import connection.state.LogoutReason
import logging.Logger2
import user.UserInfo

sealed interface ConnectionState {
    /**
     * Resolves to the runtime class's simple name, so log lines from a ReconnectingState2 instance
     * start with "[ReconnectingState2]".
     */
    val name: String
        get() = this.javaClass.simpleName

    fun disconnect2(
        context: ConnectionContext,
        logoutReason: LogoutReason,
        handler: () -> Unit,
    )

    /**
     * A state that does not override this ignores reconnect requests beyond logging.
     */
    fun reconnect2(
        context: ConnectionContext,
        fromPublic: Boolean,
    ) {
        Logger2.verbose("[$name] reconnect(fromPublic: $fromPublic)")
    }

    /**
     * The default body never invokes handler, so a caller connecting while in a state that does
     * not override this gets no callback.
     */
    fun connect3(
        context: ConnectionContext,
        handler: (UserInfo?, SendbirdException?) -> Unit,
    ) {
        Logger2.verbose("[$name] connect()")
    }

    fun onWebSocketOpened2(
        context: ConnectionContext,
        dnsState: DnsFallbackState?,
    ) {
        Logger2.verbose("[$name] onWebSocketOpened()")
    }

    fun onWebSocketFailed2(
        context: ConnectionContext,
        dnsState: DnsFallbackState?,
        e: SendbirdException,
    ) {
        Logger2.verbose("[$name] onWebSocketFailed(e: $e)")
    }

    fun onWebSocketClosed2(
        context: ConnectionContext,
        code: Int,
    ) {
        Logger2.verbose("[$name] onWebSocketClosed(code: $code)")
    }

    fun onNetworkConnected2(
        context: ConnectionContext,
        isActive: Boolean,
    ) {
        Logger2.verbose("[$name] onNetworkConnected(isActive: $isActive)")
    }

    fun onNetworkDisconnected2(
        context: ConnectionContext,
    ) {
        Logger2.verbose("[$name] onNetworkDisconnected()")
    }

    fun onEnterForeground2(context: ConnectionContext) {
        Logger2.verbose("[$name] onEnterForeground()")
    }

    fun onEnterBackground2(context: ConnectionContext) {
        Logger2.verbose("[$name] onEnterBackground()")
    }

    fun onLogiReceived2(
        context: ConnectionContext,
        command: LoginCommand,
    ) {
        Logger2.verbose("[$name] onLogiReceived(): $command")
    }

    fun onSessionError2(
        context: ConnectionContext,
        e: SendbirdException,
    ) {
        Logger2.verbose("[$name] onSessionError(e: $e)")
    }

    fun onSessionRefreshed2(
        context: ConnectionContext,
    ) {
        Logger2.verbose("[$name] onSessionRefreshed()")
    }

    fun onCreate2(context: ConnectionContext) {
        Logger2.verbose("[$name] onCreate()")
    }

    /**
     * Called before the state is destroyed.
     */
    fun onDestroy2(context: ConnectionContext) {
        Logger2.verbose("[$name] onDestroy()")
    }

    /**
     * Only reached in states that started a state timer on the context; the default just logs.
     */
    fun onStateTimedOut2(context: ConnectionContext) {
        Logger2.verbose("[$name] onStateTimedOut()")
    }

    /**
     * Called after the state is dispatched.
     */
    fun onStateDispatched2(context: ConnectionContext) {
        Logger2.verbose("[$name] onStateDispatched()")
    }
}
