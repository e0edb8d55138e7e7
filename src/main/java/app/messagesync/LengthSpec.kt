/*
 * Builds a length-range filter from a JSON object. parse returns null unless "key", "min_length"
 * and "max_length" are all present, and it stores the two bounds exactly as read.
 */
package app.messagesync

import com.google.gson.JsonObject
import app.sendbird.util.JsonUtils

class LengthSpec(
    private val key: String,
    private val minLength: Int?,
    private val maxLength: Int?
) : SearchFilter {

    companion object Parser {
        fun parse(filterObject: JsonObject): LengthSpec? {
            val key = JsonUtils.getString(filterObject, "key")
            if (key == null) {
                return null
            }
            val minLength = JsonUtils.getInt(filterObject, "min_length")
            if (minLength == null) return null
            val maxLength = JsonUtils.getInt(filterObject, "max_length")
            return if (maxLength == null) null else LengthSpec(key, minLength, maxLength)
        }
    }
}
