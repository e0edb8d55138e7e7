/*
 * Wraps a raw vote JSON object for Poll.applyVoteEvent. It reads the poll id from "poll_id", not
 * from "id" as update events do. A missing poll id defaults to -1 and a missing message id to 0.
 */
package poll

import app.sendbird.util.getLongOrDefault as getLong
import com.google.gson.JsonObject

internal class PollVoteEvent(
    private val pollId: Long,
    private val messageId: Long,
    private val rawJson: JsonObject
) {
    fun getMessageId(): Long = messageId

    fun getPollId(): Long = pollId

    fun getRawJson(): JsonObject {
        return rawJson
    }

    override fun toString(): String {
        return "PollVoteEvent(pollId=$pollId, rawJson=$rawJson)"
    }

    companion object {
        fun fromJson(json: JsonObject): PollVoteEvent {
            return PollVoteEvent(
                pollId = json.getLong("poll_id", -1L),
                messageId = json.getLong("message_id", 0L),
                rawJson = json
            )
        }
    }
}
