package app.messagesync

import app.util.JsonUtils
import com.google.gson.JsonObject

internal interface SearchFilter {
    companion object Creator {
        fun create(json: JsonObject): SearchFilter {
            val key = JsonUtils.getString(json, "key")
            // Each field type has its own parser, and a key with no known type still yields a
            // KeySpec filter, so this never returns null.
            return when (FieldType.lookup(key)) {
                FieldType.NUMBER -> NumberSpec.parser.parse(json)
                FieldType.ENUM -> EnumSpec.parser.parse(json)
                FieldType.TEXT -> LengthSpec.parser.parse(json)
                FieldType.REGEX -> RegexSpec.parser.parse(json)
                FieldType.DECIMAL_PLACE -> DecimalSpec.parser.parse(json)
                FieldType.UNKNOWN -> KeySpec.parser.parse(json)
            }
        }
    }
}
