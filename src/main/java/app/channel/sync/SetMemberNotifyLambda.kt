/*
 * Updates the matching member's properties and sets its isMuted flag to notify, then adds channel
 * to the shared set; returns null when no member matches, and false when channel was already
 * present.
 */
package app.channel.sync

import app.groupchannel.BaseChannel
import app.groupchannel.GroupChannel
import com.sendbird.android.user.User

internal class SetMemberNotifyLambda(private val user: User, private val notify: Boolean, private val channels: MutableSet<BaseChannel>, private val channel: BaseChannel) : Function1<GroupChannel, Boolean?> {
    override fun invoke(groupChannel: GroupChannel): Boolean? {
        var m = groupChannel.getMember(user.userId)
        if (m != null) {
            m.updateProperties(user)
            m.isMuted = notify
            return channels.add(channel)
        }

        return null
    }
}
