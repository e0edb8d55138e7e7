/*
 * Broadcaster callback that passes the captured channel unchanged to onOpenChannelDeleted on the
 * broadcaster it is given.
 */
package app.channel.sync

import app.chat.listeners.OpenChannelBroadcaster
import app.groupchannel.BaseChannel

internal class BroadcastOpenChannelEmptyLambda(private val channel: BaseChannel) : Function1<OpenChannelBroadcaster, Unit> {
    override fun invoke(broadcast: OpenChannelBroadcaster) {
        broadcast.onOpenChannelDeleted(channel)
    }
}
