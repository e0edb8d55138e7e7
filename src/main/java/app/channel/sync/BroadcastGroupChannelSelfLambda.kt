/*
 * Handler callback that casts the captured channel to GroupChannel and passes it to
 * onParticipantsChanged, so the channel must be a GroupChannel.
 */
package app.channel.sync

import app.chat.listeners.OpenChannelHandler
import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel

internal class BroadcastGroupChannelSelfLambda(private val channel: BaseChannel) : Function1<OpenChannelHandler, Unit> {
    override fun invoke(broadcast: OpenChannelHandler) {
        broadcast.onParticipantsChanged((channel as GroupChannel))
    }
}
