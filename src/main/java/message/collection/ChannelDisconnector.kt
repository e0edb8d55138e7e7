package message.collection

import app.chat.listeners.ConnectingState

/**
 * Disconnects every state it is applied to, with no type check.
 */
private object ChannelDisconnector : (ConnectingState) -> Unit {
    override fun invoke(state: ConnectingState) = state.disconnect()
}
