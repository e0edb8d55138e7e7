/*
 * Converts both ways. The list functions append converted elements to the caller's list and return
 * it, while toJsonArray builds a new array, recursing into collections and using toJsonObject for
 * maps.
 */
package app.sendbird.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

/**
 * Converts between JSON arrays and plain lists.
 */
object NetworkReceiver {
    /**
     * The three list functions are the same mapTo, so existing items stay; for [1, null, "a"] they
     * append a Number, null and "a".
     */
    fun toList(jsonArray: JsonArray, into: MutableList<Any?>): List<Any?> = jsonArray.mapTo(into, ::toValue)

    fun toMutableList(jsonArray: JsonArray, into: MutableList<Any?>): MutableList<Any?> =
        jsonArray.mapTo(into, ::toValue)

    fun toLinkedList(jsonArray: JsonArray, into: MutableList<Any?>): MutableList<Any?> =
        jsonArray.mapTo(into, ::toValue)

    /**
     * Items are converted as putAny converts values; null and items of other types are dropped.
     */
    fun toJsonArray(values: Collection<*>): JsonArray {
        val jsonArray = JsonArray()
        for (value in values) {
            // The continue skips the add, so [1, null, Any()] yields [1].
            val element: JsonElement = when (value) {
                is Number -> JsonPrimitive(value)
                is String -> JsonPrimitive(value)
                is Boolean -> JsonPrimitive(value)
                is Char -> JsonPrimitive(value)
                is Collection<*> -> toJsonArray(value)
                is Map<*, *> -> value.toJsonObject()
                is JsonElement -> value
                else -> continue
            }
            jsonArray.add(element)
        }
        return jsonArray
    }

    /**
     * JSON null becomes null; strings, booleans and numbers become String, Boolean and Number;
     * arrays and objects stay JSON elements.
     */
    private fun toValue(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonPrimitive -> {
            val primitive = element.asJsonPrimitive
            when {
                primitive.isBoolean -> primitive.asBoolean
                // The number stays Gson's Number, not narrowed to Int or Long, so callers must
                // convert it.
                primitive.isNumber -> primitive.asNumber
                else -> primitive.asString
            }
        }
        else -> element
    }
}
