/*
 * Wraps a raw poll update JSON object. It reads the poll id from "id" and the message id from
 * "message_id", with defaults of -1 and 0. Poll.applyUpdateEvent uses the poll id to match the
 * poll before merging the raw JSON.
 */
package poll

import app.sendbird.util.getLongOrDefault as getLong
import com.google.gson.JsonObject

internal class PollUpdateEvent(
    private val pollId: Long,
    private val messageId: Long,
    private val rawJson: JsonObject
) {
    fun getMessageId(): Long = messageId

    fun getPollId(): Long = pollId

    override fun toString(): String {
        return "PollUpdateEvent(rawJson=$rawJson)"
    }

    /**
     * Returns the object itself, so Poll's timestamp check and merge read exactly what was
     * received.
     */
    fun getRawJson(): JsonObject = rawJson

    companion object {
        fun fromJson(json: JsonObject): PollUpdateEvent {
            return PollUpdateEvent(
                pollId = json.getLong("id", -1L),
                messageId = json.getLong("message_id", 0L),
                rawJson = json
            )
        }
    }
}
