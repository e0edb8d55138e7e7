package app.message

import app.utils.getBooleanOrNull
import app.utils.getIntOrNull
import app.utils.getListOrNull
import app.utils.getLongOrNull
import app.utils.getStringOrNull
import com.google.gson.JsonObject

data class MessageForm(
    val id: Long,
    val name: String,
    val version: Int,
    val items: List<MessageFormItem>,
) {
    /**
     * Null when the JSON has no "is_submitted", distinct from false.
     */
    var isSubmitted: Boolean? = null
        private set
    var isValid = false
        private set

    companion object {
        fun fromJson(obj: JsonObject): MessageForm? {
            val id = obj.getLongOrNull("id") ?: return null
            val name = obj.getStringOrNull("name") ?: return null
            // Missing id, name or items makes the whole form null rather than a partial one.
            val items = obj.getListOrNull("items") ?: return null
            // valid only when every item has values
            val allItemHasValues = items.all { it.asJsonObject.has("values") }
            // Items that fail to parse are dropped, but isValid still reflects every raw item.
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

    override fun toString(): String {
        // The state flags are left out of the text.
        return "MessageForm(id=$id, name=$name, version=$version, items=$items)"
    }
}
