/*
 * Builds a filter that holds only a key; parse returns null when the JSON object has no "key"
 * string.
 */
package app.messagesync

import com.google.gson.JsonObject
import app.sendbird.util.JsonUtils

class KeySpec(private val key: String) : SearchFilter {

    companion object Parser {
        fun parse(filterObject: JsonObject): KeySpec? {
            val key = JsonUtils.getString(filterObject, "key") ?: return null
            return KeySpec(key)
        }
    }
}
