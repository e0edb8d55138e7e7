/*
 * Wraps the single text string of a poll's "data" field and converts it to and from a JSON object
 * with one "text" key. Equality and hashing depend only on that text. Poll calls fromJson both
 * when building a poll and when merging event JSON.
 */
package poll

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import app.serialization.ModelSerializer
import app.sendbird.util.getString as getStringOrNull

internal class PollData internal constructor(
    private val text: String,
) {
    fun toJson(): JsonObject {
        return JsonObject().apply {
            addProperty("text", text)
        }
    }

    companion object {
        /**
         * Returns null when the element is null, is not an object, or has no "text". The elvis
         * return exits fromJson itself, not just the constructor call.
         */
        fun fromJson(json: JsonElement?): PollData? {
            if (json != null && json.isJsonObject) {
                return PollData(
                    text = json.asJsonObject.getStringOrNull("text") ?: return null
                )
            }
            return null
        }

        private val serializer: ModelSerializer<PollData> = object : ModelSerializer<PollData>() {
            override fun serialize(obj: PollData): JsonObject {
                return obj.toJson()
            }

            // A JSON object without "text" deserializes to null rather than to an empty text.
            override fun deserialize(json: JsonObject): PollData? {
                return fromJson(json)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PollData) return false

        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        return text.hashCode()
    }

    override fun toString(): String {
        return "PollData(text=$text)"
    }
}
