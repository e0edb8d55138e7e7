/*
 * Reads and writes the review state of a message. A missing or non-primitive field reads as an
 * empty status or as id 0.
 */
package app.message

import com.google.gson.JsonObject

/**
 * The review state of a message held for moderation ("review_info"): its status and, once it is
 * approved, the id of the message it was posted as (0 while there is none).
 */
class ReviewInfo(json: JsonObject) {
    val status: String = json.get("status")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    val originalMessageId: Long =
        json.get("original_message_id")?.takeIf { it.isJsonPrimitive }?.asLong ?: 0L

    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("status", status)
        // An id of 0 or less is left out, so reading this output back gives 0 again.
        if (originalMessageId > 0L) addProperty("original_message_id", originalMessageId)
    }

    override fun toString(): String = "ReviewInfo(status=$status, originalMessageId=$originalMessageId)"
}
