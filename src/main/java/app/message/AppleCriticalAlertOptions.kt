/*
 * Holds the name and volume of an APS critical-alert entry and converts it to and from a Gson
 * JsonObject. fromJson fills in defaults for missing keys, and toJson writes the same two keys
 * back.
 */
package app.message

import com.google.gson.annotations.SerializedName as JsonKey
import app.core.common.HashUtils.hash
import app.sendbird.util.getDoubleOrDefault as optDouble
import app.sendbird.util.getStringOrDefault as optString
import com.google.gson.JsonObject

/**
 * APS dictionary `critical` options
 */
class AppleCriticalAlertOptions(
    @JsonKey("name") private val name: String,
    @JsonKey("volume") private val volume: Double
) {
    fun toJson(): JsonObject {
        return JsonObject().apply {
            addProperty("name", name)
            addProperty("volume", volume)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AppleCriticalAlertOptions) return false
        // Volume is compared with compareTo rather than ==, so two NaN volumes count as equal
        // while 0.0 and -0.0 do not.
        return other.volume.compareTo(volume) == 0 && other.name == name
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares.
        return hash(name, volume)
    }

    override fun toString(): String {
        return "AppleCriticalAlertOptions{name='$name', volume=$volume}"
    }

    companion object AppleCriticalAlertOptionsFactory {
        /**
         * Missing keys fall back to the name "default" and a volume of 1.0, so an empty object
         * gives AppleCriticalAlertOptions{name='default', volume=1.0}.
         */
        fun fromJson(jsonObject: JsonObject): AppleCriticalAlertOptions {
            return AppleCriticalAlertOptions(
                name = jsonObject.optString("name", "default"),
                volume = jsonObject.optDouble("volume", 1.0)
            )
        }
    }
}
