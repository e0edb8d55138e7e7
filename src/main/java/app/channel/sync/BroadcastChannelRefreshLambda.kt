/*
 * Handler callback that tells the handler it is given that the captured channel was unhidden,
 * through onChannelUnhidden.
 */
package app.channel.sync

import app.chat.listeners.BaseChannelHandler
import app.groupchannel.BaseChannel

internal class BroadcastChannelRefreshLambda(private val channel: BaseChannel) : Function1<BaseChannelHandler, Unit> {
    override fun invoke(broadcast: BaseChannelHandler) {
        broadcast.onChannelUnhidden(channel)
    }
}
