/*
 * Selects a group channel's message chunk when invoked; the result may be null.
 */
package message.collection

import app.groupchannel.GroupChannel
import app.messagesync.MessageChunk

private object ChannelCollectionSelector : (GroupChannel) -> MessageChunk? {
    override fun invoke(channel: GroupChannel): MessageChunk? = channel.getMessageChunk()
}
