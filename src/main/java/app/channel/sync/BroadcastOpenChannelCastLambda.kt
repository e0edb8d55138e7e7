/*
 * Broadcaster callback that passes the captured channel to onOpenChannelUpdated; for the cast, the
 * channel must be an OpenChannel.
 */
package app.channel.sync

import app.chat.listeners.OpenChannelBroadcaster
import app.groupchannel.BaseChannel
import app.groupchannel.OpenChannel

internal class BroadcastOpenChannelCastLambda(private val channel: BaseChannel) : Function1<OpenChannelBroadcaster, Unit> {
    override fun invoke(broadcast: OpenChannelBroadcaster) {
        broadcast.onOpenChannelUpdated(channel as OpenChannel)
    }
}
