/*
 * Writes a group channel's fields into a caller-owned ContentValues as table columns, storing
 * booleans as 1 or 0. The result tells the caller whether the synced-range columns were filled:
 * Unit when they were, either zeroed or taken from the message chunk, and null when neither case
 * applied.
 */
package channel.cache

import android.content.ContentValues
import app.groupchannel.GroupChannel
import app.util.toTimestamp

internal class GroupChannelValuesMapper(private val values: ContentValues) : (GroupChannel) -> Unit? {
    override fun invoke(groupChannel: GroupChannel): Unit? {
        return fillValues(groupChannel = groupChannel)
    }

    private fun fillValues(groupChannel: GroupChannel): Unit? {
        values.put("channel_url", groupChannel.url)
        values.put("created_at", groupChannel.createdAt)
        // Records only whether a last message exists, not the message itself.
        values.put("has_last_message", if (groupChannel.lastMessage != null) 1 else 0)
        values.put("is_frozen", if (groupChannel.isFrozen) 1 else 0)
        values.put("is_super", if (groupChannel.isSuper) 1 else 0)
        values.put("is_broadcast", if (groupChannel.isBroadcast) 1 else 0)
        values.put("is_exclusive", if (groupChannel.isExclusive) 1 else 0)
        values.put("is_public", if (groupChannel.isPublic) 1 else 0)
        values.put("custom_type", groupChannel.customType)
        values.put("member_count", groupChannel.memberCount)
        values.put("member_state", groupChannel.myMemberState.value)
        values.put("channel_name", groupChannel.name)
        // Without a last message this falls back to the channel's creation time, so the column
        // always holds a timestamp.
        values.put("last_message_ts", groupChannel.lastMessage?.createdAt ?: groupChannel.createdAtValue.toTimestamp())
        // A cleared range writes zeros to all three synced columns and takes precedence over any
        // existing chunk.
        if (groupChannel.isSyncedRangeCleared()) {
            values.put("synced_range_oldest", 0)
            values.put("synced_range_latest", 0)
            values.put("synced_range_prev_done", 0)
            return Unit
        }
        val chunk = groupChannel.messageChunk
        if (chunk != null) {
            values.put("synced_range_oldest", chunk.start)
            values.put("synced_range_latest", chunk.end)
            values.put("synced_range_prev_done", if (chunk.prevSyncDone) 1 else 0)
            return Unit
        }
        // The synced-range columns stay unset here, and null reports that to the caller.
        return null
    }

}
