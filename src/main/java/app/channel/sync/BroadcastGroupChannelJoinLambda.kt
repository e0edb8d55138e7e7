/*
 * Handler callback that casts the channel to GroupChannel and the list to List<User>, then calls
 * onUsersInvited with the single user and that list.
 */
package app.channel.sync

import app.chat.listeners.OpenChannelHandler
import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel
import com.sendbird.android.user.User

internal class BroadcastGroupChannelJoinLambda(private val channel: BaseChannel, private val user: User, private val users: List<*>) : Function1<OpenChannelHandler, Unit> {
    override fun invoke(broadcast: OpenChannelHandler) {
        broadcast.onUsersInvited((channel as GroupChannel), user, (users as List<User>))
    }
}
