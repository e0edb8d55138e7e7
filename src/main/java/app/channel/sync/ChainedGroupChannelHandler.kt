/*
 * Chains an open-channel handler onto another broadcaster: upsert results, canceled messages and
 * channel changes go to next when it is non-null. A subclass that overrides one of these without
 * calling super stops forwarding that event.
 */
package app.channel.sync

import app.chat.listeners.OpenChannelHandler
import channel.cache.PendingMessage
import app.groupchannel.BaseChannel
import app.message.BaseMessage

internal abstract class ChainedGroupChannelHandler(private val next: ChannelBroadcaster?)
    : OpenChannelHandler(), ChannelBroadcaster {
    override fun onUpsertResult(upsertResult: PendingMessage) {
        next?.onUpsertResult(upsertResult)
    }

    override fun onMessageCanceled(canceledMessage: BaseMessage) {
        next?.onMessageCanceled(canceledMessage)
    }

    override fun onChannelChanged(channel: BaseChannel) {
        next?.onChannelChanged(channel)
    }
}
