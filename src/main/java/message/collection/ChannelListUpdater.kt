/*
 * Delivers updated messages to a collection handler when invoked; nothing happens unless the
 * captured channel is a group channel.
 */
package message.collection

import app.chat.listeners.MessageCollectionHandler as ConnectingState
import app.chat.listeners.MessageCollectionHandler
import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel
import app.message.BaseMessage

private class ChannelListUpdater(
    private val channel: BaseChannel,
    private val source: CollectionEventSource,
    private val messages: List<BaseMessage>
) : (ConnectingState) -> Unit {
    override fun invoke(it: ConnectingState) {
        if (it is MessageCollectionHandler && channel is GroupChannel) {
            // Context status is taken from the first message, so the list must be non-empty or
            // indexing throws.
            val context = MessageContext(source, messages[0].getStatus())
            // 回调
            it.onMessagesUpdated(context, channel, messages)
        }
    }
}
