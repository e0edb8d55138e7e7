package app.channel.sync

import app.groupchannel.BaseChannel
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

// Replaces the channel's last message when the given one is newer; only group channels have one.
private fun updateLastMessageIfNewer(channel: BaseChannel, message: BaseMessage): Boolean {
    // Compares against the last message, by channel URL and a strictly larger message id; equal
    // ids return false.
    if (channel is GroupChannel && isNewerThanChannelLastMessage(message, channel)) {
        return channel.updateLastMessage(message, cacheExisted = false)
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
