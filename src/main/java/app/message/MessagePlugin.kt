/*
 * Models a plugin that the server attaches to a message, and its round trip through JSON. The
 * Factory never fails: a non-object element is treated as an empty object, and missing fields fall
 * back to empty strings or an empty detail. One shared Factory is exposed as a static field for
 * Java callers.
 */
package app.message

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * A plugin attached to a message by the server: its type, its vendor and the vendor's detail
 * object, kept as sent so that toJson gives it back unchanged.
 */
class MessagePlugin(
    val type: String,
    val vendor: String,
    val detail: JsonObject,
) {
    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("type", type)
        addProperty("vendor", vendor)
        // The stored detail object itself is added, so toJson gives back the detail exactly as it
        // was read.
        add("detail", detail)
    }

    override fun toString(): String = "MessagePlugin(type=$type, vendor=$vendor, detail=$detail)"

    /** Reads a plugin from one entry of a message's "plugins" array. */
    class Factory {
        /** Absent or non-string type and vendor are empty; an absent detail is an empty object. */
        fun fromJson(element: JsonElement): MessagePlugin {
            // A non-object element gives a plugin with an empty type, an empty vendor and an empty
            // detail.
            val obj = element.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            return MessagePlugin(
                type = obj.stringOrEmpty("type"),
                vendor = obj.stringOrEmpty("vendor"),
                detail = obj.get("detail")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject(),
            )
        }

        /**
         * A number is taken as its text; arrays, objects and JSON null give "".
         */
        private fun JsonObject.stringOrEmpty(key: String): String =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}
