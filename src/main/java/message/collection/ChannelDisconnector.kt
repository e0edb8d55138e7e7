package message.collection

import app.chat.listeners.MessageCollectionHandler as ConnectingState

/**
 * Tells every collection handler it is applied to that a gap too large to fill was found.
 */
private object ChannelDisconnector : (ConnectingState) -> Unit {
    override fun invoke(state: ConnectingState) = state.onHugeGapDetected()
}
