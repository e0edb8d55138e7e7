/*
 * Broadcaster callback that wraps the captured channel in a one-element list and passes it to
 * onOpenChannelCreated.
 */
package app.channel.sync

import app.chat.listeners.OpenChannelBroadcaster
import app.groupchannel.BaseChannel

internal class BroadcastOpenChannelLambda(private val channel: BaseChannel) : Function1<OpenChannelBroadcaster, Unit> {
    override fun invoke(broadcast: OpenChannelBroadcaster) {
        broadcast.onOpenChannelCreated(listOf(channel))
    }
}
