/*
 * Every method has a body, so a listener overrides only the ones it needs. The forwarding runs
 * from onMessageUpserted to onUpsertResult to onLocalMessageUpserted, from onMessageCanceled to
 * onLocalMessageCanceled, and from onChannelChanged to onChannelMessageOffsetChanged; the last
 * link of each does nothing.
 */
package app.channel.sync

import app.groupchannel.BaseChannel
import app.message.BaseMessage
import channel.cache.PendingMessage

/**
 * The internal callbacks of the channel cache: a local (pending) message was stored or changed, a
 * pending message was canceled, a channel's message data changed. Chained channel handlers pass
 * them on to the next link. The collection-side names forward to the chain's names by default, so
 * a listener overrides whichever set it uses.
 */
interface ChannelBroadcaster {
    /**
     * Overriding a forwarding method without calling the default cuts off the chain-side method
     * behind it.
     */
    fun onUpsertResult(upsertResult: PendingMessage) = onLocalMessageUpserted(upsertResult)

    fun onMessageCanceled(canceledMessage: BaseMessage) = onLocalMessageCanceled(canceledMessage)

    fun onChannelChanged(channel: BaseChannel) = onChannelMessageOffsetChanged(channel)

    /** The cache manager's name for [onUpsertResult]. */
    fun onMessageUpserted(upsertResult: PendingMessage) = onUpsertResult(upsertResult)

    fun onLocalMessageUpserted(upsertResult: PendingMessage) {}

    fun onLocalMessageCanceled(canceledMessage: BaseMessage) {}

    fun onChannelMessageOffsetChanged(channel: BaseChannel) {}
}
