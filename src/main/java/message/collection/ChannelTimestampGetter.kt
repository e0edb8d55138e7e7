/*
 * Returns the channel's last message object, possibly null, rather than a time value.
 */
package message.collection

import app.groupchannel.GroupChannel
import app.message.BaseMessage as LatestMessageRef

private object ChannelTimestampGetter : (GroupChannel) -> LatestMessageRef? {
    override fun invoke(channel: GroupChannel): LatestMessageRef? = channel.lastMessage
}
