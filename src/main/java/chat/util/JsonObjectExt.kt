/*
 * Wraps the app.sendbird.util JSON readers under chat-side names and adds two writers that skip
 * nulls. The library's getInt and getString are imported under other names so that they do not
 * clash with the getInt and getString declared here.
 */
package chat.util

import app.sendbird.util.getBoolean
import app.sendbird.util.getInt as getIntValue
import app.sendbird.util.getIntOrThrow
import app.sendbird.util.getJsonObject
import app.sendbird.util.getList
import app.sendbird.util.getLong
import app.sendbird.util.getString as getStringValue
import app.sendbird.util.getStringOrThrow
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/*
 * Readers and writers of the chat's JSON objects: getX throws when the key is missing or of another type,
 * getXOrNull gives null then, getXOrDefault the given value.
 */

fun JsonObject.getInt(key: String): Int = getIntOrThrow(key)

/**
 * getIntValue is the library's getInt, which returns null instead of throwing.
 */
fun JsonObject.getIntOrNull(key: String): Int? = getIntValue(key)

fun JsonObject.getLongOrNull(key: String): Long? = getLong(key)

/**
 * Only a missing or unreadable value falls back: {"t":5} with default 0 gives 5, and with t absent
 * gives 0.
 */
fun JsonObject.getLongOrDefault(key: String, default: Long): Long = getLong(key) ?: default

fun JsonObject.getString(key: String): String = getStringOrThrow(key)

fun JsonObject.getStringOrNull(key: String): String? = getStringValue(key)

/**
 * Goes through getStringOrNull, so the default covers exactly the cases where that returns null.
 */
fun JsonObject.getStringOrDefault(key: String, default: String): String = getStringOrNull(key) ?: default

fun JsonObject.getBooleanOrDefault(key: String, default: Boolean): Boolean = getBoolean(key) ?: default

fun JsonObject.getJsonObjectOrNull(key: String): JsonObject? = getJsonObject(key)

fun JsonObject.getJsonObjectOrDefault(key: String, default: JsonObject): JsonObject = getJsonObject(key) ?: default

fun JsonObject.getListOrNull(key: String): List<Any?>? = getList(key)

/** Adds [value] under [key] unless it is null: a JsonElement as is, a number, boolean or char as a primitive, anything else as its string. */
fun JsonObject.addIfNotNull(key: String, value: Any?) {
    // A JsonElement is added as is; an Int, Long or Double stays a number; a Char becomes a
    // one-character primitive; and anything else, such as listOf(1, 2), becomes the string "[1,
    // 2]".
    when (value) {
        null -> return
        is JsonElement -> add(key, value)
        is Number -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        is Char -> addProperty(key, value)
        else -> addProperty(key, value.toString())
    }
}

/**
 * Takes only strings, so no conversion is needed.
 */
fun JsonObject.addStringIfNotNull(key: String, value: String?) {
    if (value != null) addProperty(key, value)
}
