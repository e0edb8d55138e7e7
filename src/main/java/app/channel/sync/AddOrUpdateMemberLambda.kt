/*
 * Applies a member-add event to a group channel and returns the channel's stored member for that
 * user, or the given member if none is stored.
 */
package app.channel.sync

import app.groupchannel.GroupChannel
import app.groupchannel.HiddenState
import membership.MemberState
import com.sendbird.android.user.Member

internal class AddOrUpdateMemberLambda(private val member: Member, private val processor: ChannelEventProcessor, private val event: ChannelEvent) : Function1<GroupChannel, Member> {
    override fun invoke(groupChannel: GroupChannel): Member {
        val userId = member.userId
        // The current user was invited: make the channel visible and mark the invitation
        if (processor.context.currentUser?.userId == userId) {
            groupChannel.hiddenState = HiddenState.UNHIDDEN
            // A JOINED current user keeps that state, and any other state becomes INVITED.
            if (groupChannel.myMemberState != MemberState.JOINED) {
                groupChannel.myMemberState = MemberState.INVITED
            }

            event.invitedAt()?.let {
                groupChannel.invitedAt = it.toLong()
            }
        }

        // Super channels never gain members here; there, and for members already present, only a
        // NONE state is raised to INVITED.
        if (!groupChannel.hasMember(userId) && !groupChannel.isSuper) {
            groupChannel.addMember(member, event.timestamp())
        } else {
            groupChannel.getMember(userId)?.apply {
                if (memberState == MemberState.NONE) {
                    memberState = MemberState.INVITED
                }
            }
        }

        return groupChannel.getMember(userId) ?: member
    }
}
