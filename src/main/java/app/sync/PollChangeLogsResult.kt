package app.sync

import api.result.getArray2
import api.result.getBoolean
import api.result.getString
import api.result.getStringList
import app.session2.SessionState
import app.vote.ChannelSetup
import com.google.gson.JsonObject
import poll.Poll

class PollChangeLogsResult(
    val updatedPolls: List<Poll>,
    val deletedPollIds: List<String>,
    val token: String,
    val hasMore: Boolean
) {
    /**
     * Newest update timestamp among [updatedPolls], or 0 if there are none.
     */
    private val latestUpdatedTs = updatedPolls.maxOfOrNull { it.updatedAt } ?: 0L

    /**
     * Builds the result from a change-log response. A missing "updated" or "deleted" array becomes
     * an empty list. The "next" token and "has_more" flag are read with no default.
     */
    internal constructor(
        context: SessionState,
        pollManager: ChannelSetup,
        response: JsonObject
    ) : this(
        updatedPolls = response.getArray2("updated", emptyList())
            .map { Poll.from(context, pollManager, it) },
        deletedPollIds = response.getStringList("deleted", emptyList()),
        token = response.getString("next"),
        hasMore = response.getBoolean("has_more")
    )

    /**
     * latestUpdatedTs appears only here. It is derived from updatedPolls, and with no updates it
     * prints 0.
     */
    override fun toString(): String {
        return "PollChangeLogsResult{" +
                "updatedPolls=" + updatedPolls +
                ", deletedPollIds=" + deletedPollIds +
                ", token='" + token + '\''.toString() +
                ", hasMore=" + hasMore +
                ", latestUpdatedTs=" + latestUpdatedTs +
                '}'.toString()
    }
}
