/*
 * Parses a form attached to a message from JSON; id, name and items are all required, and a
 * missing one yields null.
 */
package app.message

import app.sendbird.util.getBoolean as getBooleanOrNull
import app.sendbird.util.getInt as getIntOrNull
import app.sendbird.util.getJsonArray as getListOrNull
import app.sendbird.util.getLong as getLongOrNull
import app.sendbird.util.getString as getStringOrNull
import com.google.gson.JsonObject

data class MessageForm(
    val id: Long,
    val name: String,
    val version: Int,
    val items: List<MessageFormItem>,
) {
    /**
     * Set only by fromValue-style parsing in fromJson; as body properties, these are left out of
     * the data class equals, hashCode and copy.
     */
    var isSubmitted: Boolean? = null
        private set
    var isValid = false
        private set

    companion object {
        fun fromJson(obj: JsonObject): MessageForm? {
            val id = obj.getLongOrNull("id") ?: return null
            val name = obj.getStringOrNull("name") ?: return null
            val items = obj.getListOrNull("items") ?: return null
            // valid only when every item has values
            val allItemHasValues = items.all { it.asJsonObject.has("values") }
            val formItems = items.mapNotNull { MessageFormItem.fromJson(it) }
            return MessageForm(
                id = id,
                name = name,
                version = obj.getIntOrNull("version") ?: 1, // default 1
                items = formItems,
            ).apply {
                isSubmitted = obj.getBooleanOrNull("is_submitted")
                isValid = allItemHasValues
            }
        }
    }

    /**
     * Only the constructor fields appear here, matching what the data class compares.
     */
    override fun toString(): String {
        return "MessageForm(id=$id, name=$name, version=$version, items=$items)"
    }
}
