/*
 * Parses one form item from JSON and returns null instead of throwing when the element is not an
 * object or has no usable id or name. Values are kept as an optional list of strings, so an item
 * may have no values at all.
 */
package app.message

import app.sendbird.util.getJsonArray as getListOrNull
import app.sendbird.util.getLong as getLongOrNull
import app.sendbird.util.getString as getStringOrNull
import com.google.gson.JsonElement

/**
 * One item of a [MessageForm]: its id, name and the values given for it (null while none are).
 */
data class MessageFormItem(
    val id: Long,
    val name: String,
    val values: List<String>?,
) {
    companion object {
        /**
         * Null when the element is not an object or lacks its id or name; values that are not
         * strings are left out.
         */
        fun fromJson(element: JsonElement): MessageFormItem? {
            if (!element.isJsonObject) return null
            val obj = element.asJsonObject
            val id = obj.getLongOrNull("id") ?: return null
            val name = obj.getStringOrNull("name") ?: return null
            // For "values": ["a", 3, "b"] the list is ["a", "b"]; with no values array it stays
            // null, which is not the same as an empty list.
            val values = obj.getListOrNull("values")
                ?.filter { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                ?.map { it.asString }
            return MessageFormItem(id, name, values)
        }
    }
}
