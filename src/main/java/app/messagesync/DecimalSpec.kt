/*
 * Builds a decimal-place filter from a JSON object; parse returns null when either the "key"
 * string or the "max_decimal_place" integer is missing.
 */
package app.messagesync

import com.google.gson.JsonObject
import app.sendbird.util.JsonUtils

class DecimalSpec(
    private val key: String,
    private val maxDecimalPlaces: Int?
) : SearchFilter {

    companion object Parser {
        fun parse(filterObject: JsonObject): DecimalSpec? {
            val key = JsonUtils.getString(filterObject, "key") ?: return null
            val maxDecimalPlaces = JsonUtils.getInt(filterObject, "max_decimal_place")
            return if (maxDecimalPlaces == null) null else DecimalSpec(key, maxDecimalPlaces)
        }
    }
}
