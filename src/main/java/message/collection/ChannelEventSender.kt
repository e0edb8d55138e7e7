/*
 * Reports a channel deletion to a collection handler, wrapping the captured source and event in a
 * group channel context and passing the captured channel URL.
 */
package message.collection

import app.chat.listeners.MessageCollectionHandler as ConnectingState
import app.chat.listeners.MessageCollectionHandler

private class ChannelEventSender(
    private val source: CollectionEventSource,
    private val event: ChannelUpdateEvent,
    private val url: String
) : (ConnectingState) -> Unit {
    override fun invoke(it: ConnectingState) {
        if (it is MessageCollectionHandler) {
            val context = GroupChannelContext(source, event)
            it.onChannelDeleted(context, url)
        }
    }
}
