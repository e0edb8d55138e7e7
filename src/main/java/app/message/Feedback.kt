/*
 * Models one user rating of a message as an id, a good or bad rating and an optional comment.
 * fromJson builds it from a JsonObject and toJson writes it back under the same keys. equals and
 * hashCode cover all three fields.
 */
package app.message

import app.sendbird.util.getLong as optLongOrNull
import app.sendbird.util.getString as optStringOrNull
import app.sendbird.util.putAny as putIfNotNull
import com.google.gson.JsonObject

/**
 * Model class to represent a user's feedback for a message, aka a thumbs up/down rating.
 */
class Feedback internal constructor(
    private val id: Long,
    private val rating: FeedbackRating,
    private val comment: String?
) {

    /** @suppress */
    companion object FeedbackFactory {

        /** @suppress */
        fun fromJson(obj: JsonObject): Feedback? {
            // Without an id the entry cannot be used, so fromJson returns null instead of building
            // a Feedback.
            val id =
                obj.optLongOrNull("id") ?: return null
            // The rating must be present and accepted by FeedbackRating.parse; for example
            // "neutral" parses to null, so the whole result is null.
            val rating = obj
                .optStringOrNull("rating")
                ?.let { FeedbackRating.parse(it) }
                ?: return null
            // The comment is optional and stays null when the key is absent.
            val comment = obj.optStringOrNull("comment")
            return Feedback(id, rating, comment)
        }
    }

    /** @suppress */
    fun toJson(): JsonObject {
        return JsonObject().apply {
            addProperty("id", id)
            addProperty("rating", rating.value)
            putIfNotNull("comment", comment)
        }
    }

    /** @suppress */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Feedback) return false

        if (id != other.id) return false
        if (rating != other.rating) return false
        if (comment != other.comment) return false

        return true
    }

    /** @suppress */
    override fun hashCode(): Int {
        // Combines the three fields with the usual 31 multiplier; a null comment contributes 0.
        var result = id.hashCode()
        result = 31 * result + (rating.hashCode())
        result = 31 * result + (comment?.hashCode() ?: 0)
        return result
    }

    /** @suppress */
    override fun toString(): String {
        return "Feedback(id=$id, rating=$rating, comment=$comment)"
    }
}
