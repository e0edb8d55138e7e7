/*
 * Builds a SearchFilter pairing a key with a regex string from a Gson JsonObject. The parser
 * returns null unless both "key" and "regex" are present.
 */
package app.messagesync

import app.sendbird.util.JsonUtils
import com.google.gson.JsonObject

class RegexKeyFilter(private val key: String, private val regex: String?) : SearchFilter {
    companion object RegexKeyFilterParser {
        fun fromJson(obj: JsonObject): RegexKeyFilter? {
            val key = JsonUtils.getString(obj, "key") ?: return null
            val regex = JsonUtils.getString(obj, "regex") ?: return null
            return RegexKeyFilter(key, regex)
        }
    }
}
