/*
 * Holds a channel URL and the timestamp of its last message, read from a JSON object and written
 * back under the same "channel_url" and "last_message_ts" keys, with equality and hashing over
 * both fields.
 */
package chat.conversation

import chat.util.getLongOrDefault
import chat.util.getString
import com.google.gson.JsonObject

class ConversationChannelInfo(
    private val url: String,
    private val lastMessageTs: Long
) {
    /**
     * A missing "last_message_ts" becomes 0, so a channel with no messages and one parsed without
     * the key compare equal when their URLs match.
     */
    internal constructor(obj: JsonObject): this(
        url = obj.getString("channel_url"),
        lastMessageTs = obj.getLongOrDefault("last_message_ts", 0L)
    )

    fun toJson(): JsonObject {
        val json = JsonObject()
        json.addProperty("channel_url", url)
        json.addProperty("last_message_ts", lastMessageTs)
        return json
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConversationChannelInfo) return false

        if (url != other.url) return false
        if (lastMessageTs != other.lastMessageTs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        // Standard 31-multiplier fold, which keeps the hash consistent with equals over url and
        // lastMessageTs.
        result = 31 * result + lastMessageTs.hashCode()
        return result
    }

    override fun toString(): String {
        return "ConversationChannelInfo(url=$url, lastMessageTs=$lastMessageTs)"
    }
}
