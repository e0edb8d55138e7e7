/*
 * Function object holding a fixed time range and direction; for each group channel it builds a
 * MessageChunk from them, passes it to cacheMessageChunk and returns that call's nullable Boolean.
 */
package channel.cache

import app.groupchannel.GroupChannel
import app.messagesync.MessageChunk

internal class GroupChannelTimestampFilter(
    private val timestampFrom: Long,
    private val timestampTo: Long,
    private val reverse: Boolean
) : (GroupChannel) -> Boolean? {
    override fun invoke(groupChannel: GroupChannel): Boolean? {
        return matches(groupChannel = groupChannel)
    }

    private fun matches(groupChannel: GroupChannel): Boolean? {
        return groupChannel.cacheMessageChunk(MessageChunk(timestampFrom, timestampTo, reverse))
    }

}
