/*
 * Reads one reaction change from a command's JSON. Each missing field falls back to 0 or the empty
 * string, so a malformed event still builds. isAdd is worked out from the operation on every read
 * and ignores case: "add" counts as adding, while "DELETE" or an empty operation counts as
 * removing.
 */
package app.message

import app.sendbird.util.getLongOrDefault
import app.sendbird.util.getStringOrDefault
import com.google.gson.JsonObject

/**
 * A reaction added to or removed from a message ("MRCT" command).
 */
class ReactionEvent(json: JsonObject) {
    val messageId: Long = json.getLongOrDefault("msg_id", 0L)
    val key: String = json.getStringOrDefault("reaction", "")
    val userId: String = json.getStringOrDefault("user_id", "")
    val operation: String = json.getStringOrDefault("operation", "")
    val updatedAt: Long = json.getLongOrDefault("updated_at", 0L)

    /** "ADD" adds the user to the reaction; anything else removes them. */
    val isAdd: Boolean
        get() = operation.equals("ADD", ignoreCase = true)

    override fun toString(): String =
        "ReactionEvent(messageId=$messageId, key='$key', userId='$userId', operation='$operation', updatedAt=$updatedAt)"
}
