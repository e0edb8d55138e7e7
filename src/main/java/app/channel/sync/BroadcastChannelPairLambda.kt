/*
 * Handler callback that reports the captured message as sent in the captured channel, through
 * onMessageSent on the handler it is given.
 */
package app.channel.sync

import app.chat.listeners.BaseChannelHandler
import app.groupchannel.BaseChannel
import app.message.BaseMessage

internal class BroadcastChannelPairLambda(private val channel: BaseChannel, private val message: BaseMessage) : Function1<BaseChannelHandler, Unit> {
    override fun invoke(broadcast: BaseChannelHandler) {
        broadcast.onMessageSent(channel, message)
    }
}
