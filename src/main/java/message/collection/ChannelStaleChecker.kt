/*
 * Returns true when the captured chunk's end reaches the channel's last message time; with no last
 * message, only an end of Long.MAX_VALUE passes.
 */
package message.collection

import app.groupchannel.GroupChannel
import app.messagesync.MessageChunk

private class ChannelStaleChecker(
    private val chunk: MessageChunk
) : (GroupChannel) -> Boolean {

    override fun invoke(channel: GroupChannel): Boolean {
        return chunk.end >= (channel.lastMessage?.createdAt ?: Long.MAX_VALUE)
    }
}
