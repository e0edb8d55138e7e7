/*
 * Turns one message change-log JSON response into a result. The result holds the parsed updated
 * messages, the deleted message ids, the has_more flag, the "next" token and a latest timestamp.
 * It is built by feeding timestamps from both lists into a MonotonicLong.
 */
package app.sync

import app.channel.sync.ChannelEventProcessor
import app.core.common.MonotonicLong
import app.sendbird.util.getBooleanOrDefault
import app.sendbird.util.JsonUtils
import app.sendbird.util.getLong
import app.sendbird.util.getStringOrDefault
import app.groupchannel.BaseChannel
import app.message.BaseMessage
import app.message.MessageFactory
import app.session2.SessionState
import com.google.gson.JsonObject
import kotlin.math.max

internal data class MessageChangeLogsResult(
    val updatedMessages: List<BaseMessage>,
    val deletedMessageIds: List<Long>,
    val hasMore: Boolean,
    val token: String,
    val latestUpdatedTs: Long
) {
    companion object {
        fun fromJson(
            context: SessionState,
            channelManager: ChannelEventProcessor,
            channel: BaseChannel,
            json: JsonObject
        ): MessageChangeLogsResult {
            // Starts at 0 and receives, through raiseTo, each updated message's larger of
            // createdAt and updatedAt and each deleted entry's deleted_at. Its value is read once
            // at the end.
            val latestUpdatedTs = MonotonicLong(0L)
            val updated = JsonUtils.getJsonObjectList(json, "updated", emptyList())
            // Entries that MessageFactory cannot turn into a message become null and are dropped
            // before their timestamps are used.
            val updatedList = updated.mapNotNull {
                MessageFactory.createFromJson(context, channelManager, it, channel.url, channel.channelType)
            }.onEach {
                latestUpdatedTs.raiseTo(max(it.createdAt, it.updatedAt))
            }
            val deleted = JsonUtils.getJsonObjectList(json, "deleted", emptyList())
            deleted.forEach {
                // deleted_at is optional; entries without it add no timestamp but still count as
                // deletions if they carry a message_id.
                it.getLong("deleted_at")?.let { deletedAt ->
                    latestUpdatedTs.raiseTo(deletedAt.toLong())
                }
            }
            val deletedList = deleted.mapNotNull { it.getLong("message_id") }
            // Absent fields fall back: has_more to false and next to an empty string.
            return MessageChangeLogsResult(
                updatedList,
                deletedList,
                json.getBooleanOrDefault("has_more", false),
                json.getStringOrDefault("next", ""),
                latestUpdatedTs.value
            )
        }
    }
}
