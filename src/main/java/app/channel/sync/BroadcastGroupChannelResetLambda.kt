/*
 * Handler callback that wraps the channel, cast to GroupChannel, in a one-element list and passes
 * it to onGroupChannelsChanged.
 */
package app.channel.sync

import app.chat.listeners.OpenChannelHandler
import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel

internal class BroadcastGroupChannelResetLambda(private val channel: BaseChannel) : Function1<OpenChannelHandler, Unit> {
    override fun invoke(broadcast: OpenChannelHandler) {
        broadcast.onGroupChannelsChanged(listOf(channel as GroupChannel))
    }
}
