package app.channel.sync

import app.groupchannel.BaseChannel
import app.groupchannel.FeedChannel
import app.groupchannel.GroupChannel
import app.message.BaseMessage

/**
 * False when there is no last message or it belongs to another channel; otherwise compares message
 * ids.
 */
private fun isNewerThanChannelLastMessage(message: BaseMessage, channel: GroupChannel) =
        channel.lastMessage?.let {
            message.channelUrl == it.channelUrl && message.messageId > it.messageId
        } ?: false

// Replaces the channel's stored message when the given one is newer; feed channels are skipped.
private fun updateLastMessageIfNewer(channel: BaseChannel, message: BaseMessage): Boolean {
    // Compares against the pinned message, by channel URL and a strictly larger message id; equal
    // ids return false.
    if (channel !is FeedChannel) {
        channel.pinnedMessage?.apply {
            if (message.channelUrl == channelUrl && message.messageId > messageId) {
                channel.pinnedMessage = message
                return true
            }
        }
    }

    return false
}

/**
 * True when the channel has no last message; compares createdAt, so equal times return false.
 */
fun BaseMessage.isLastMessageOlderThan(channel: GroupChannel) =
        channel.lastMessage.let { it == null || it.createdAt < this.createdAt }

internal fun BaseChannel.tryUpdateLastMessage(message: BaseMessage) = updateLastMessageIfNewer(this, message)
internal fun BaseMessage.isMessageNewerThanLast(channel: GroupChannel) = isNewerThanChannelLastMessage(this, channel)
