/*
 * Handler callback that calls onUserLeft once for each member, in list order, with the channel
 * cast to GroupChannel; an empty list makes no calls.
 */
package app.channel.sync

import app.chat.listeners.OpenChannelHandler
import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel
import com.sendbird.android.user.Member

internal class BroadcastMembersLambda(private val members: List<*>, private val channel: BaseChannel) : Function1<OpenChannelHandler, Unit> {
    override fun invoke(broadcast: OpenChannelHandler) {
        for (member in (members as Iterable<Member>)) broadcast.onUserLeft((channel as GroupChannel), member)
    }
}
