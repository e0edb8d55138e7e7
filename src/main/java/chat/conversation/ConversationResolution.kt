/*
 * Records whether a conversation is resolved and who decided it. The values are parsed from JSON,
 * with defaults for missing keys, and written back under the same keys. Equality and hashing cover
 * both fields.
 */
package chat.conversation

import chat.util.getBooleanOrDefault
import chat.util.getStringOrDefault
import com.google.gson.JsonObject

class ConversationResolution(
    private val isResolved: Boolean,
    private val determinedBy: String
) {
    /**
     * Because of the defaults, a resolution parsed from an empty object equals one built with
     * isResolved false and an empty determinedBy. After parsing, there is no way to tell whether a
     * key was absent.
     */
    internal constructor(obj: JsonObject): this(
        isResolved = obj.getBooleanOrDefault("is_resolved", false),
        determinedBy = obj.getStringOrDefault("determined_by", "")
    )

    fun toJson(): JsonObject {
        val json = JsonObject()
        json.addProperty("is_resolved", isResolved)
        json.addProperty("determined_by", determinedBy)
        return json
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConversationResolution) return false

        if (isResolved != other.isResolved) return false
        if (determinedBy != other.determinedBy) return false

        return true
    }

    override fun hashCode(): Int {
        // Boolean hashes as 1 or 0
        var result = if (isResolved) 1 else 0
        // For example, with isResolved true the result is 31 * 1 + determinedBy.hashCode().
        result = 31 * result + determinedBy.hashCode()
        return result
    }

    override fun toString(): String {
        return "ConversationResolution(isResolved=$isResolved, determinedBy=$determinedBy)"
    }


}
