/*
 * Chains a group-channel handler onto another broadcaster: upsert results, canceled messages and
 * channel changes are passed on to next, or dropped when next is null. Subclasses override only
 * what they react to, and onChannelSynced does nothing unless overridden.
 */
package app.channel.sync

import app.chat.listeners.GroupChannelHandler
import channel.cache.PendingMessage
import app.groupchannel.BaseChannel
import app.message.BaseMessage

internal abstract class ChainedChannelHandler(private val next: ChannelBroadcaster?)
    : GroupChannelHandler(), ChannelBroadcaster {
    override fun onUpsertResult(upsertResult: PendingMessage) {
        next?.onUpsertResult(upsertResult)
    }

    override fun onMessageCanceled(canceledMessage: BaseMessage) {
        next?.onMessageCanceled(canceledMessage)
    }

    override fun onChannelChanged(channel: BaseChannel) {
        next?.onChannelChanged(channel)
    }

    open fun onChannelSynced(channel: BaseChannel, timestamp: Long) {}

    /**
     * Empty by default; subclasses override to react to the current user's read of a channel.
     */
    open fun onReadReceiptUpdated(channel: BaseChannel, ts: Long) {}
}
