package message.collection

import app.groupchannel.GroupChannel
import channel.cache.LatestMessageRef

private object ChannelTimestampGetter : (GroupChannel) -> LatestMessageRef? {
    /**
     * Null when the channel holds no latest message reference.
     */
    override fun invoke(channel: GroupChannel): LatestMessageRef? = channel.getLatestMessageRef()
}
