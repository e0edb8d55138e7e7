/*
 * Lenient Gson readers: each one checks the element's JSON kind before converting it, so a wrong
 * kind gives a fallback or a skipped entry instead of an exception. Missing keys, JSON null and
 * values of the wrong kind all take the same fallback path.
 */
package app.util

import com.google.gson.JsonObject

/**
 * The objects of the array under [key]; entries that are not objects are skipped, and [default]
 * is returned when the key holds no array.
 */
fun JsonObject.optJsonObjectList(key: String, default: List<JsonObject>): List<JsonObject> {
    // A JSON null or an object under the key also gives the default; the order of the array is
    // kept.
    val element = get(key)?.takeIf { it.isJsonArray } ?: return default
    return element.asJsonArray.filter { it.isJsonObject }.map { it.asJsonObject }
}

/**
 * The strings of the array under [key]; entries that are not primitives are skipped, and null is
 * returned when the key holds no array.
 */
fun JsonObject.optStringList(key: String): List<String>? {
    val element = get(key)?.takeIf { it.isJsonArray } ?: return null
    // Numbers and booleans come back as their text, so [1, "a", {}] gives ["1", "a"].
    return element.asJsonArray.filter { it.isJsonPrimitive }.map { it.asString }
}

/**
 * The primitive members of this object as strings; members holding objects, arrays or null are
 * left out.
 */
fun JsonObject.toMap(): Map<String, String> =
    entrySet().filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString }

/**
 * The number under [key]; null when the key is missing or holds no number.
 */
fun JsonObject.getNumberOrNull(key: String): Number? {
    // A numeric string such as "5" is a primitive but not a number, so it gives null.
    val element = get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber } ?: return null
    return element.asNumber
}

/**
 * The numbers of the array under [key] as longs; null when the key holds no array.
 */
fun JsonObject.getLongListOrNull(key: String): List<Long>? {
    val element = get(key)?.takeIf { it.isJsonArray } ?: return null
    // Non-numeric entries are dropped, so an array holding no numbers gives an empty list, not
    // null.
    return element.asJsonArray
        .filter { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
        .map { it.asLong }
}

/**
 * The default applies only when there is no array; an array with no numbers still gives an empty
 * list.
 */
fun JsonObject.getLongList(key: String, default: List<Long>): List<Long> = getLongListOrNull(key) ?: default
