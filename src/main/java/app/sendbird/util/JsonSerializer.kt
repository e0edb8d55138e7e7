/*
 * Typed readers over one Gson element. The primitive readers share a guarded helper that turns any
 * conversion exception into null, while the array and object readers only check the element's
 * kind.
 */
package app.sendbird.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Reads one JSON value as a given type. Every reader returns null instead of throwing: for JSON
 * null, for a value of another shape, and for text that does not convert (such as "abc" as Int).
 */
object JsonSerializer {
    /**
     * Gson parses a non-boolean primitive's text, so the string "true" gives true, and a number or
     * any other text gives false, not null.
     */
    fun asBoolean(element: JsonElement): Boolean? = primitive(element) { it.asBoolean }

    fun asDouble(element: JsonElement): Double? = primitive(element) { it.asDouble }

    fun asFloat(element: JsonElement): Float? = primitive(element) { it.asFloat }

    /**
     * A quoted number such as "12" still gives 12, since Gson parses the string.
     */
    fun asInt(element: JsonElement): Int? = primitive(element) { it.asInt }

    fun asLong(element: JsonElement): Long? = primitive(element) { it.asLong }

    /**
     * Numbers and booleans come back as their text, such as "1" or "true".
     */
    fun asString(element: JsonElement): String? = primitive(element) { it.asString }

    fun asJsonArray(element: JsonElement): JsonArray? =
        if (element.isJsonArray) element.asJsonArray else null

    fun asJsonObject(element: JsonElement): JsonObject? =
        if (element.isJsonObject) element.asJsonObject else null

    fun asJsonObjectOrNull(element: JsonElement): JsonObject? = asJsonObject(element)

    /**
     * Any value except JSON null, whatever its shape.
     */
    fun asJsonElement(element: JsonElement): JsonElement? =
        if (element.isJsonNull) null else element

    /**
     * The value when it is an object, otherwise the default.
     */
    fun fromJsonElement(element: JsonElement, default: JsonObject): JsonObject =
        asJsonObject(element) ?: default

    private inline fun <T> primitive(element: JsonElement, read: (JsonElement) -> T): T? {
        // JSON null, arrays and objects stop here, before read could throw on them.
        if (!element.isJsonPrimitive) return null
        return try {
            read(element)
        } catch (e: Exception) {
            null
        }
    }
}
