/*
 * Delivers deleted messages to a collection handler when invoked; channels that are not group
 * channels are skipped.
 */
package message.collection

import app.chat.listeners.MessageCollectionHandler as ConnectingState
import app.chat.listeners.MessageCollectionHandler
import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel
import app.message.BaseMessage

private class ChannelListRemover(
    private val channel: BaseChannel,
    private val source: CollectionEventSource,
    private val messages: List<BaseMessage>
) : (ConnectingState) -> Unit {

    override fun invoke(it: ConnectingState) {
        if (it is MessageCollectionHandler && channel is GroupChannel) {
            // Status is read from the first message only, so an empty list throws
            // IndexOutOfBoundsException here.
            val context = MessageContext(source, messages[0].getStatus())
            it.onMessagesDeleted(context, channel, messages)
        }
    }
}
