/*
 * Handler callback that passes the captured channel and message to onMessageRead on the handler it
 * is invoked with.
 */
package app.channel.sync

import app.chat.listeners.BaseChannelHandler
import app.groupchannel.BaseChannel
import app.message.BaseMessage

internal class BroadcastChannelPairRefreshLambda(private val channel: BaseChannel, private val message: BaseMessage) : Function1<BaseChannelHandler, Unit> {
    override fun invoke(broadcast: BaseChannelHandler) {
        broadcast.onMessageRead(channel, message)
    }
}
