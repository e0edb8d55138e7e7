/*
 * Extension helpers that read typed values out of a Gson JsonObject and write Kotlin values into
 * one. Each reader looks the key up, gives null when it is absent, and otherwise hands the element
 * to a JsonSerializer or NetworkReceiver conversion. The OrDefault variants replace that null with
 * a fallback, and the OrThrow variants turn it into a SendbirdMalformedDataException. Writers
 * funnel through putAny, which picks the Gson call by the value's runtime type, and the toXMap
 * helpers convert every entry of an object into an insertion-ordered map.
 */
@file:Suppress("unused")

package app.sendbird.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sendbird.android.exception.SendbirdMalformedDataException

/**
 * The default is returned whenever getList gives null, so a missing key and a key whose element
 * yields no array are treated alike.
 */
inline fun JsonObject.getListOrDefault(
    key: String,
    default: List<Any?>
) = getList(key) ?: default

fun JsonObject.getList(key: String): List<Any?>? {
    val jsonArray = getJsonArray(key)
    return if (jsonArray != null) NetworkReceiver.toList(jsonArray, arrayListOf()) else null
}

inline fun JsonObject.getMutableListOrDefault(
    key: String,
    default: List<Any?>
) = getMutableList(key) ?: default

fun JsonObject.getMutableList(key: String): MutableList<Any?>? {
    val jsonArray = getJsonArray(key)
    return if (jsonArray != null) NetworkReceiver.toMutableList(
        jsonArray,
        mutableListOf()
    ) else null
}

inline fun JsonObject.getLinkedListOrDefault(
    key: String,
    default: List<Any?>
) = getLinkedList(key) ?: default

fun JsonObject.getLinkedList(key: String): MutableList<Any?>? {
    val jsonArray = getJsonArray(key)
    return if (jsonArray != null) NetworkReceiver.toLinkedList(
        jsonArray,
        mutableListOf()
    ) else null
}

inline fun JsonObject.getBooleanOrDefault(
    key: String,
    default: Boolean
) = getBoolean(key) ?: default

fun JsonObject.getBoolean(key: String): Boolean? {
    return get(key)?.let(JsonSerializer::asBoolean)
}

/**
 * The default message names the type, the key and the whole object, for example Expected Boolean
 * value with key=a in {"b":1}; the lambda runs only on the throwing path, so no string is built
 * when the value is present.
 */
@Throws(SendbirdMalformedDataException::class)
fun JsonObject.getBooleanOrThrow(
    key: String,
    lazyMessage: () -> String = { getExpectedMessage("Boolean", key, this) }
) = getBoolean(key) ?: throw SendbirdMalformedDataException(lazyMessage())

inline fun JsonObject.getDoubleOrDefault(
    key: String,
    default: Double
) = getDouble(key) ?: default

fun JsonObject.getDouble(key: String): Double? {
    return get(key)?.let(JsonSerializer::asDouble)
}

fun JsonObject.getFloat(key: String): Float? {
    return get(key)?.let(JsonSerializer::asFloat)
}

inline fun JsonObject.getIntOrDefault(
    key: String,
    default: Int
) = getInt(key) ?: default

fun JsonObject.getInt(key: String): Int? {
    return get(key)?.let(JsonSerializer::asInt)
}

fun JsonObject.getIntOrThrow(
    key: String,
    lazyMessage: () -> String = { getExpectedMessage("Int", key, this) }
) = getInt(key) ?: throw SendbirdMalformedDataException(lazyMessage())

inline fun JsonObject.getJsonArrayOrDefault(
    key: String,
    default: JsonArray
) = getJsonArray(key) ?: default

fun JsonObject.getJsonArray(key: String): JsonArray? {
    return get(key)?.let(JsonSerializer::asJsonArray)
}

fun JsonObject.getJsonElement(key: String): JsonElement? {
    return get(key)?.let(JsonSerializer::asJsonElement)
}

inline fun JsonObject.getJsonObjectOrDefault(key: String, default: JsonObject): JsonObject {
    return getJsonObject(key) ?: default
}

fun JsonObject.getJsonObject(key: String): JsonObject? {
    return get(key)?.let(JsonSerializer::asJsonObject)
}

inline fun JsonObject.getLongOrDefault(key: String, default: Long): Long {
    return getLong(key) ?: default
}

fun JsonObject.getLong(key: String): Long? {
    return get(key)?.let(JsonSerializer::asLong)
}

inline fun JsonObject.getStringOrDefault(
    key: String,
    default: String
) = getString(key) ?: default

fun JsonObject.getString(key: String): String? {
    return get(key)?.let(JsonSerializer::asString)
}

fun JsonObject.getStringOrThrow(
    key: String,
    lazyMessage: () -> String = { getExpectedMessage("String", key, this) }
) = getString(key) ?: throw SendbirdMalformedDataException(lazyMessage())

/**
 * The predicate runs before any write, so a false result leaves any existing entry for the key
 * untouched.
 */
fun JsonObject.putIf(key: String, value: Any?, predicate: () -> Boolean) {
    if(predicate()) putAny(key, value)
}

/**
 * Values of any other type, null included, are skipped rather than written as JsonNull, so
 * putAny(k, null) leaves an existing k unchanged. Maps go through toJsonObject, which calls putAny
 * again for each entry, so nested maps follow the same rules.
 */
fun JsonObject.putAny(key: String, value: Any?) {
    when(value) {
        is Number -> addProperty(key, value)
        is String -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        is Char -> addProperty(key, value)

        is Collection<*> -> add(key, NetworkReceiver.toJsonArray(value))
        is Map<*, *> -> add(key, value.toJsonObject())

        is JsonElement -> add(key, value)

        else -> Unit
    }
}

fun JsonObject.putStringIfNotEmpty(key: String, value: String?) {
    // An empty string is treated like null, so the key is left out instead of written as "".
    putIf(key, value) { value != null && value.isNotEmpty() }
}

fun JsonObject.putCollectionIfNotEmpty(key: String, value: Collection<*>?) {
    putIf(key, value) { value != null && value.isNotEmpty() }
}

fun JsonObject.putMapIfNotEmpty(key: String, value: Map<*, *>?) {
    putIf(key, value) { value != null && value.isNotEmpty() }
}

/**
 * LinkedHashMap keeps the object's entry order in the result, and each value is converted with
 * JsonSerializer.asInt into a map whose values may be null.
 */
fun JsonObject.toIntegerMap(): Map<String, Int?> {
    val map = LinkedHashMap<String, Int?>()
    for ((key, value) in entrySet()) {
        MapUtils.putValue(map, key, JsonSerializer.asInt(value))
    }
    return map
}

fun JsonObject.toLongMap(): Map<String, Long?> {
    val map = LinkedHashMap<String, Long?>()
    for ((key, value) in entrySet()) {
        MapUtils.putValue(map, key, JsonSerializer.asLong(value))
    }
    return map
}

fun JsonObject.toStringMap(): Map<String, String?> {
    val map = LinkedHashMap<String, String?>()
    for ((key, value) in entrySet()) {
        MapUtils.putValue(map, key, JsonSerializer.asString(value))
    }
    return map
}

fun JsonObject.toJsonArrayMap(): Map<String, JsonArray?> {
    val map = LinkedHashMap<String, JsonArray?>()
    for ((key, value) in entrySet()) {
        MapUtils.putValue(map, key, JsonSerializer.asJsonArray(value))
    }
    return map
}

fun JsonObject.toJsonElementMap(): Map<String, JsonElement?> {
    val map = LinkedHashMap<String, JsonElement?>()
    for ((key, value) in entrySet()) {
        MapUtils.putValue(map, key, JsonSerializer.asJsonElement(value))
    }
    return map
}

/**
 * Any exception becomes null, which covers malformed text and also valid JSON whose root is not an
 * object: "[1]" parses, but asJsonObject throws IllegalStateException on the array.
 */
fun String.parseJsonObjectOrNull(): JsonObject? {
    return try {
        JsonParser.parseString(this).asJsonObject
    } catch (e: Exception) {
        null
    }
}

private fun getExpectedMessage(type: String, key: String, jsonObject: JsonObject) =
    "Expected $type value with key=$key in $jsonObject."

/**
 * Keys are turned into strings with toString(), so the keys 1 and "1" land on the same property
 * and the later entry replaces the earlier one. Values follow putAny, so unsupported values are
 * dropped.
 */
internal fun Map<*, *>.toJsonObject(): JsonObject {
    return JsonObject().apply {
        forEach { (k, v) -> putAny(k.toString(), v) }
    }
}
