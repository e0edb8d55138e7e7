/*
 * Builds a SearchFilter on one key with optional numeric bounds, parsed from a Gson JsonObject.
 */
package app.messagesync

import app.sendbird.util.JsonUtils
import com.google.gson.JsonObject

class KeyRangeFilter(private val key: String, private val min: Long?, private val max: Long?) :
    SearchFilter {
    companion object KeyRangeFilterParser {
        fun fromJson(obj: JsonObject): KeyRangeFilter? {
            // Only "key" is required; "min" and "max" may come back null without failing the
            // parse.
            val key = JsonUtils.getString(obj, "key") ?: return null
            val min = JsonUtils.getLong(obj, "min")
            val max = JsonUtils.getLong(obj, "max")
            return KeyRangeFilter(key, min, max)
        }
    }
}
