/*
 * Tells a collection handler that the captured channel changed, wrapping the source and event in a
 * group channel context; channels that are not group channels produce no callback.
 */
package message.collection

import app.chat.listeners.MessageCollectionHandler as ConnectingState
import app.chat.listeners.MessageCollectionHandler
import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel

private class ChannelMessageForwarder(
    private val channel: BaseChannel,
    private val source: CollectionEventSource,
    private val event: ChannelUpdateEvent
) : (ConnectingState) -> Unit {
    override fun invoke(it: ConnectingState) {
        if (it is MessageCollectionHandler && channel is GroupChannel) {
            val context = GroupChannelContext(source, event)
            // 回调
            it.onChannelChanged(context, channel)
        }
    }
}
