/*
 * Handler callback that passes the captured channel to onOpenChannelDeleted; for the cast, the
 * channel must be a non-null GroupChannel.
 */
package app.channel.sync

import app.chat.listeners.OpenChannelHandler
import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel

internal class BroadcastGroupChannelUpdateLambda(private val channel: BaseChannel?) : Function1<OpenChannelHandler, Unit> {
    override fun invoke(broadcast: OpenChannelHandler) {
        broadcast.onOpenChannelDeleted((channel as GroupChannel))
    }
}
