/*
 * Builds a search filter from JSON by reading its "key" string, mapping that to a FieldType, and
 * passing the whole object to the parser for that type; UNKNOWN keys go to KeySpec.
 */
package app.messagesync

import app.sendbird.util.JsonUtils
import com.google.gson.JsonObject

internal interface SearchFilter {
    companion object Creator {
        fun create(json: JsonObject): SearchFilter? {
            val key = JsonUtils.getString(json, "key")
            return when (FieldType.fromValue(key)) {
                FieldType.NUMBER -> KeyRangeFilter.fromJson(json)
                FieldType.ENUM -> EnumSpec.parse(json)
                FieldType.TEXT -> LengthSpec.parse(json)
                FieldType.REGEX -> RegexKeyFilter.fromJson(json)
                FieldType.DECIMAL_PLACE -> DecimalSpec.parse(json)
                FieldType.UNKNOWN -> KeySpec.parse(json)
            }
        }
    }
}
