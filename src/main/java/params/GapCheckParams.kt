/*
 * Carries the start and end timestamps and message counts of one channel's previous and next
 * message segments, compared by value for gap checks. equals and hashCode read the same seven
 * fields, so a field added to one must be added to the other to keep equal objects hashing alike.
 */
package params

import app.core.common.HashUtils
import app.groupchannel.ChannelType

/**
 * Position data of a channel's message segments, used for gap checks. [channelType] is not part of equality.
 */
internal class GapCheckParams(
    val channelUrl: String,
    val channelType: ChannelType,
    val prevStartTs: Long,
    val prevEndTs: Long,
    val prevCount: Int,
    val nextStartTs: Long,
    val nextEndTs: Long,
    val nextCount: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GapCheckParams) return false

        // Fields are compared one at a time with early return, e.g. same URL and timestamps but
        // prevCount 5 against 6 returns false at the prevCount check.
        if (channelUrl != other.channelUrl) return false
        if (prevStartTs != other.prevStartTs) return false
        if (prevEndTs != other.prevEndTs) return false
        if (prevCount != other.prevCount) return false
        if (nextStartTs != other.nextStartTs) return false
        if (nextEndTs != other.nextEndTs) return false
        if (nextCount != other.nextCount) return false

        return true
    }

    override fun hashCode(): Int {
        return HashUtils.hash(
            channelUrl,
            prevStartTs,
            prevEndTs,
            prevCount,
            nextStartTs,
            nextEndTs,
            nextCount
        )
    }

    override fun toString(): String {
        return "GapCheckParams(channelUrl=$channelUrl, channelType=$channelType, prevStartTs=$prevStartTs, prevEndTs=$prevEndTs, prevCount=$prevCount, nextStartTs=$nextStartTs, nextEndTs=$nextEndTs, nextCount=$nextCount)"
    }


}
