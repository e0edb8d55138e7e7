/*
 * Builds an enum filter from a JSON object that lists its allowed option values.
 */
package app.messagesync

import com.google.gson.JsonObject
import app.sendbird.util.JsonUtils

class EnumSpec(
    private val key: String,
    private val options: List<String>?,
    private val allowOther: Boolean?
) : SearchFilter {
    companion object Parser {
        fun parse(filterObject: JsonObject): EnumSpec? {
            val key = JsonUtils.getString(filterObject, "key") ?: return null
            val enumArray = JsonUtils.getArray(filterObject, "enum") ?: return null
            val options = ArrayList<String>()
            // Entries without a string "value" are skipped, so the options list can be empty even
            // when the "enum" array is present.
            for (opt in enumArray) {
                val value = JsonUtils.getString(opt, "value")
                if (value != null) {
                    options.add(value)
                }
            }
            val allowOther = JsonUtils.getBoolean(filterObject, "allow_other")
            // A missing "allow_other" flag rejects the whole filter, even though the options were
            // already collected.
            return if (allowOther == null) null else EnumSpec(key, options, allowOther)
        }
    }
}
