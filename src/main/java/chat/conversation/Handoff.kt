/*
 * Carries handoff details: a type, an optional ticket id and a timestamp. These are parsed from
 * JSON and written back under the same keys. Equality and hashing cover all three fields.
 */
package chat.conversation

import chat.util.addIfNotNull
import chat.util.getLongOrDefault
import chat.util.getStringOrDefault
import chat.util.getStringOrNull
import com.google.gson.JsonObject

class Handoff(
    private val type: String,
    private val ticketId: String?,
    private val timestamp: Long
) {
    /**
     * A missing "type" becomes an empty string and a missing "timestamp" becomes 0. Only ticketId
     * keeps its absence as null.
     */
    internal constructor(obj: JsonObject): this(
        type = obj.getStringOrDefault("type", ""),
        ticketId = obj.getStringOrNull("ticket_id"),
        timestamp = obj.getLongOrDefault("timestamp", 0L)
    )

    fun toJson(): JsonObject {
        val json = JsonObject()
        json.addProperty("type", type)
        // ticketId is omitted when null, so parsing again restores null. Type and timestamp are
        // always written, so after one round trip they appear as explicit keys even when the
        // source JSON lacked them.
        json.addIfNotNull("ticket_id", ticketId)
        json.addProperty("timestamp", timestamp)
        return json
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Handoff) return false

        if (type != other.type) return false
        if (ticketId != other.ticketId) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // A null ticketId adds 0, which matches how equals treats two null ticket ids as the same.
        result = 31 * result + (ticketId?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "Handoff(type=$type, ticketId=$ticketId, timestamp=$timestamp)"
    }


}
