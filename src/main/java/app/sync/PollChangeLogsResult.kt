/*
 * Holds one page of poll change logs: the polls that were updated, the ids that were deleted, the
 * token for the next request, and whether more pages remain. The secondary constructor builds it
 * from a JSON response.
 */
package app.sync

import app.sendbird.util.JsonUtils
import app.sendbird.util.getBooleanOrThrow
import app.sendbird.util.getStringOrThrow
import app.session2.SessionState
import app.vote.ChannelSetup
import com.google.gson.JsonObject
import poll.Poll

internal class PollChangeLogsResult(
    val updatedPolls: List<Poll>,
    val deletedPollIds: List<String>,
    val token: String,
    val hasMore: Boolean
) {
    /**
     * Newest update timestamp among [updatedPolls], or 0 if there are none.
     */
    private val latestUpdatedTs = updatedPolls.maxOfOrNull { it.getUpdatedAt() } ?: 0L

    /**
     * Missing "updated" or "deleted" arrays become empty lists, while "next" and "has_more" are
     * read with the OrThrow helpers instead of defaults. Each updated entry is parsed with
     * Poll.fromJson.
     */
    internal constructor(
        context: SessionState,
        pollManager: ChannelSetup,
        response: JsonObject
    ) : this(
        updatedPolls = JsonUtils.getJsonObjectList(response, "updated", emptyList())
            .map { Poll.fromJson(context, pollManager, it) },
        deletedPollIds = JsonUtils.getStringList(response, "deleted", emptyList()),
        token = response.getStringOrThrow("next"),
        hasMore = response.getBooleanOrThrow("has_more")
    )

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
