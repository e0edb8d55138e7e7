/*
 * Keeps the client-side state of one poll. The state is built from a JSON object by fromJson and
 * written back by toJson using the same keys. Update and vote events carry raw JSON, and applyJson
 * merges it in place. An update event is rejected when its poll id differs, or when the held poll
 * or its options already have a later timestamp than the event. Equality and hashing use only
 * pollId and messageId, so two snapshots of one poll in different states compare equal. A
 * companion serializer rebuilds instances through fromJson, using the context and channel setup of
 * the SendbirdChat main instance.
 */
package poll

import logging.Logger2
import app.session2.SessionState
import app.sendbird.util.getBooleanOrDefault as getBoolean
import app.sendbird.util.getBoolean as getBooleanOrNull
import app.sendbird.util.getJsonArray as getJsonArrayOrNull
import app.sendbird.util.getJsonElement
import app.sendbird.util.getLongOrDefault as getLong
import app.util.getLongList
import app.util.getLongListOrNull
import app.util.getNumberOrNull
import app.sendbird.util.getStringOrDefault as getString
import app.sendbird.util.getString as getStringOrNull
import app.vote.ChannelSetup
import app.chat2.SendbirdChat
import app.serialization.ModelSerializer
import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal class Poll(
    private val context: SessionState,
    private val pollManager: ChannelSetup,
    @get:JvmName("pollIdValue") val pollId: Long,
    @get:JvmName("messageIdValue") val messageId: Long,
    private var title: String,
    private var data: PollData?,
    private var voterCount: Long,
    private var options: List<ChannelEvent>,
    private var createdBy: String?,
    private var allowUserSuggestion: Boolean,
    private var allowMultipleVotes: Boolean,
    private var createdAt: Long,
    private var updatedAt: Long,
    private var closeAt: Long,
    private var status: PollStatus,
    private var votedPollOptionIds: List<Long>,
) {
    /**
     * Each field is assigned only when its lookup yields a value, so keys missing from partial
     * event JSON leave the current values in place. Example: a "data" object without "text" gives
     * a null PollData, so the old data is kept rather than cleared. A "status" string that
     * PollStatus.fromValue does not recognise sets CLOSED.
     */
    private fun applyJson(json: JsonObject) {
        json.getStringOrNull("title")?.let { title = it }
        json.getJsonElement("data")?.let { PollData.fromJson(it)?.let { data = it } }
        json.getNumberOrNull("voter_count")?.let { voterCount = it.toLong() }
        // Non-object array entries are dropped, and entries that ChannelEvent.fromJson turns into
        // null are skipped. A present but empty array replaces options with an empty list.
        json.getJsonArrayOrNull("options")
            ?.filter { it.isJsonObject }
            ?.mapNotNull { ChannelEvent.fromJson(context, it.asJsonObject) }
            ?.let { options = it }
        json.getStringOrNull("created_by")?.let { createdBy = it }
        json.getBooleanOrNull("allow_user_suggestion")?.let { allowUserSuggestion = it }
        json.getBooleanOrNull("allow_multiple_votes")?.let { allowMultipleVotes = it }
        json.getNumberOrNull("created_at")?.let { createdAt = it.toLong() }
        json.getNumberOrNull("updated_at")?.let { updatedAt = it.toLong() }
        json.getNumberOrNull("close_at")?.let { closeAt = it.toLong() }
        json.getStringOrNull("status")?.let { PollStatus.fromValue(it)?.let { status = it } }
        json.getLongListOrNull("voted_option_ids")?.let { votedPollOptionIds = it }
    }

    /**
     * Compares the later of the poll timestamp and its newest option timestamp against the same
     * value for the event, with an empty option list counting as -1. Example: current 100 with
     * options up to 150 gives 150, and event 120 with options up to 140 gives 140. Since 150 > 140
     * the event is stale. A tie returns false, so the event is applied.
     */
    private fun isCurrentNewer(updatedAt: Long, eventOptions: List<ChannelEvent>): Boolean {
        val currentUpdatedAt = this.updatedAt
        val currentOptionLatestUpdatedAt = options.maxByOrNull { it.getUpdatedAt() }?.getUpdatedAt() ?: -1L
        val eventOptionLatestUpdatedAt = eventOptions.maxByOrNull { it.getUpdatedAt() }?.getUpdatedAt() ?: -1L

        return (maxOf(currentUpdatedAt, currentOptionLatestUpdatedAt) > maxOf(updatedAt, eventOptionLatestUpdatedAt))
    }

    fun applyUpdateEvent(event: PollUpdateEvent): Boolean {
        if (pollId != event.getPollId()) {
            Logger2.warn("current poll id is $pollId but tried to apply PEDI with poll id ${event.getPollId()}")
            return false
        }

        val pollJsonObject = event.getRawJson()
        // A missing "updated_at" becomes -1. An event with no timestamp and no options therefore
        // loses to any current poll with a timestamp of 0 or more.
        val eventUpdatedAt = pollJsonObject.getLong("updated_at", -1L)
        // Parsed separately from applyJson so the staleness check and the voted-id pruning see the
        // event's own options rather than the merged list.
        val eventOptions = pollJsonObject.getJsonArrayOrNull("options")
            ?.filter { it.isJsonObject }
            ?.mapNotNull { ChannelEvent.fromJson(context, it.asJsonObject) }
            ?: emptyList()

        if (isCurrentNewer(eventUpdatedAt, eventOptions)) {
            Logger2.debug("current poll's updated at($updatedAt) is bigger than event's updated at(${event.getRawJson()}).")
            return false
        }

        // Must run before the pruning below, because "voted_option_ids" in the event may replace
        // votedPollOptionIds, and pruning then applies to that new list.
        applyJson(pollJsonObject)

        // Removes the ids of the updated options from the voted ids
        val updatedPollOptionIds = eventOptions.map { it.getOptionId() }.toSet()
        // Example: voted [1, 2, 3] and event option ids {2} give [1, 3]. The remaining order is
        // kept, and duplicate ids collapse to one.
        votedPollOptionIds = (votedPollOptionIds.toSet() subtract updatedPollOptionIds).toList()

        return true
    }

    /**
     * Unlike update events, votes get no timestamp check. Every option first receives the event
     * through applyVote, and then applyJson merges the raw JSON. If that JSON holds an "options"
     * array, it replaces the list that just received the vote.
     */
    fun applyVoteEvent(event: PollVoteEvent): Boolean {
        if (pollId != event.getPollId()) {
            Logger2.warn("current poll id is $pollId but tried to apply VOTE with poll id ${event.getPollId()}")
            return false
        }

        val voteAddEvent = event
        options.forEach { it.applyVote(voteAddEvent) }
        applyJson(event.getRawJson())

        return true
    }

    fun getPollId(): Long = pollId

    fun getMessageId(): Long = messageId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means an instance of a different runtime class is never equal, even
        // with the same ids.
        if (javaClass != other?.javaClass) return false

        other as Poll

        if (pollId != other.pollId) return false
        if (messageId != other.messageId) return false

        return true
    }

    fun getUpdatedAt(): Long = updatedAt

    /**
     * Uses the same two ids as equals, so equal polls hash alike.
     */
    override fun hashCode(): Int {
        var result = pollId.hashCode()
        result = 31 * result + messageId.hashCode()
        return result
    }

    override fun toString(): String {
        return "Poll(id=$pollId, messageId=$messageId, title='$title', data=$data, voterCount=$voterCount, options=$options, createdBy=$createdBy, allowUserSuggestion=$allowUserSuggestion, allowMultipleVotes=$allowMultipleVotes, createdAt=$createdAt, updatedAt=$updatedAt, closeAt=$closeAt, status=$status, votedPollOptionIds=$votedPollOptionIds)"
    }

    companion object {
        private const val DEFAULT_POLL_TITLE = "DEFAULT_POLL_TITLE"
        private const val POLL_DETAILS_DEFAULT_CREATED_BY = "POLL_DETAILS_DEFAULT_CREATED_BY"

        /**
         * Missing keys fall back to fixed defaults: id -1, message_id 0, voter_count and all
         * timestamps -1, both flags false, and placeholder strings for title and creator.
         */
        fun fromJson(context: SessionState, pollManager: ChannelSetup, json: JsonObject): Poll {
            return Poll(
                context = context,
                pollManager = pollManager,
                pollId = json.getLong("id", -1L),
                messageId = json.getLong("message_id", 0L),
                title = json.getString("title", DEFAULT_POLL_TITLE),
                data = PollData.fromJson(json["data"]),
                voterCount = json.getLong("voter_count", -1L),
                options = json.getJsonArrayOrNull("options")
                    ?.filter { it.isJsonObject }
                    ?.map { it.asJsonObject }
                    ?.mapNotNull { ChannelEvent.fromJson(context, it) }
                    ?: emptyList(),
                createdBy = json.getString("created_by", POLL_DETAILS_DEFAULT_CREATED_BY),
                allowUserSuggestion = json.getBoolean("allow_user_suggestion", false),
                allowMultipleVotes = json.getBoolean("allow_multiple_votes", false),
                createdAt = json.getLong("created_at", -1L),
                updatedAt = json.getLong("updated_at", -1L),
                closeAt = json.getLong("close_at", -1L),
                status = PollStatus.fromValue(json.getStringOrNull("status")),
                votedPollOptionIds = json.getLongList("voted_option_ids", emptyList()),
            )
        }

        private val serializer: ModelSerializer<Poll> = object : ModelSerializer<Poll>() {
            override fun serialize(obj: Poll): JsonObject = obj.toJson()

            override fun deserialize(json: JsonObject): Poll {
                // Deserializing depends on the SendbirdChat main instance, which supplies the
                // context and channel setup a Poll needs.
                val chatCore = SendbirdChat.requireChatMain(false)
                return fromJson(
                    context = chatCore.context,
                    pollManager = chatCore.collectionManager.getChannelSetup(),
                    json = json
                )
            }
        }
    }

    /**
     * Writes the keys that fromJson reads, so the output can be read back by fromJson. A null data
     * is added as a JSON null, which PollData.fromJson reads back as null.
     */
    fun toJson(): JsonObject {
        return JsonObject().apply {
            addProperty("id", pollId)
            addProperty("message_id", messageId)
            addProperty("title", title)
            add("data", data?.toJson())
            addProperty("voter_count", voterCount)
            add(
                "options",
                JsonArray().apply {
                    options.forEach { add(it.toJson()) }
                }
            )
            addProperty("created_by", createdBy)
            addProperty("allow_user_suggestion", allowUserSuggestion)
            addProperty("allow_multiple_votes", allowMultipleVotes)
            addProperty("created_at", createdAt)
            addProperty("updated_at", updatedAt)
            addProperty("close_at", closeAt)
            // Writes the lowercase status string, which fromValue matches without regard to case.
            addProperty("status", status.value)
            add(
                "voted_option_ids",
                JsonArray().apply {
                    votedPollOptionIds.forEach { add(it) }
                }
            )
        }
    }
}
