/*
 * Handler callback that tells the handler it is given that the captured channel was hidden,
 * through onChannelHidden.
 */
package app.channel.sync

import app.chat.listeners.BaseChannelHandler
import app.groupchannel.BaseChannel

internal class BroadcastChannelLambda(private val channel: BaseChannel) : Function1<BaseChannelHandler, Unit> {
    override fun invoke(broadcast: BaseChannelHandler) {
        broadcast.onChannelHidden(channel)
    }
}
