/*
 * Holds one poll option parsed from server JSON and keeps its vote count current. fromJson builds
 * it, applyVote takes counts from PollVoteEvent payloads, and toJson writes it back with the keys
 * fromJson reads. Only voteCount and updatedAt change after construction, and only inside
 * applyVote.
 */
package poll

import app.sendbird.util.getJsonArray
import app.sendbird.util.getLong
import app.sendbird.util.getLongOrDefault
import app.sendbird.util.getString
import app.sendbird.util.getStringOrDefault
import app.session2.SessionState
import app.vote.VoteCountUpdate
import com.google.gson.JsonObject

/**
 * One option of a [Poll]: its text, vote count and who created it.
 */
internal class ChannelEvent private constructor(
    private val pollId: Long,
    private val optionId: Long,
    private val text: String,
    private var voteCount: Long,
    private val createdBy: String?,
    private val createdAt: Long,
    private var updatedAt: Long,
) {
    fun getOptionId(): Long = optionId

    fun getUpdatedAt(): Long = updatedAt

    fun getVoteCount(): Long = voteCount

    /**
     * Takes this option's count from the event's "updated_vote_counts"; an event not naming this
     * option leaves it as it is.
     */
    fun applyVote(event: PollVoteEvent) {
        // Events for another poll are ignored, so an event can be handed to any option without
        // effect on the others.
        if (event.getPollId() != pollId) return
        // Non-object entries and entries VoteCountUpdate cannot parse are dropped, and the first
        // entry with this optionId is used. A missing array or no match returns with nothing
        // changed.
        val update = event.getRawJson().getJsonArray("updated_vote_counts")
            ?.filter { it.isJsonObject }
            ?.mapNotNull { VoteCountUpdate.fromJson(it.asJsonObject) }
            ?.firstOrNull { it.optionId == optionId }
            ?: return
        voteCount = update.voteCount
        // updatedAt only moves forward: with updatedAt 100, ts 120 sets 120 and ts 90 leaves 100,
        // while the count is replaced in both cases.
        event.getRawJson().getLong("ts")?.let { if (it > updatedAt) updatedAt = it }
    }

    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("poll_id", pollId)
        addProperty("id", optionId)
        addProperty("text", text)
        addProperty("vote_count", voteCount)
        // A null createdBy is written as JSON null.
        addProperty("created_by", createdBy)
        addProperty("created_at", createdAt)
        addProperty("updated_at", updatedAt)
    }

    override fun toString(): String =
        "PollOption(pollId=$pollId, optionId=$optionId, text='$text', voteCount=$voteCount, updatedAt=$updatedAt)"

    companion object {
        /**
         * An option needs an id; without one it is not an option and null is returned.
         */
        fun fromJson(context: SessionState, json: JsonObject): ChannelEvent? {
            // Missing fields fall back to -1 for poll_id, created_at and updated_at, 0 for votes
            // and empty text. An option with poll_id -1 therefore matches only events whose poll
            // id is -1.
            val optionId = json.getLong("id") ?: return null
            return ChannelEvent(
                pollId = json.getLongOrDefault("poll_id", -1L),
                optionId = optionId,
                text = json.getStringOrDefault("text", ""),
                voteCount = json.getLongOrDefault("vote_count", 0L),
                createdBy = json.getString("created_by"),
                createdAt = json.getLongOrDefault("created_at", -1L),
                updatedAt = json.getLongOrDefault("updated_at", -1L),
            )
        }
    }
}
