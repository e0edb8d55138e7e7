/*
 * Extension functions that give a JsonObject typed reads under this module's names, delegating to
 * the util getters. Where the util getters return null, a default is supplied. List, iterable and
 * write helpers complete the set.
 */
package app.json

import app.sendbird.util.NetworkReceiver
import app.sendbird.util.getJsonArray
import app.sendbird.util.putAny
import com.google.gson.JsonObject
import app.sendbird.util.getBoolean as booleanOrNull
import app.sendbird.util.getInt as intOrNull
import app.sendbird.util.getLong as longOrNull
import app.sendbird.util.getString as stringOrNull

/*
 * Typed reads of a JSON object; a missing key or a value of another type gives the default (null
 * unless one is given).
 */

fun JsonObject.getString(key: String): String? = stringOrNull(key)

/**
 * A missing key, or a value the util getter rejects, gives the default; for example,
 * getInt("count", 0) on an object without "count" returns 0.
 */
fun JsonObject.getInt(key: String, default: Int): Int = intOrNull(key) ?: default

/**
 * Same fallback as getInt: a missing or unusable value returns default.
 */
fun JsonObject.getBoolean(key: String, default: Boolean): Boolean = booleanOrNull(key) ?: default

/**
 * Unlike getInt there is no default, so a missing key gives null.
 */
fun JsonObject.getLong(key: String): Long? = longOrNull(key)

/** The elements of the array under [key] that are of type [T]; null when there is no array. */
inline fun <reified T> JsonObject.getList(key: String): List<T>? =
    getJsonArray(key)?.let { array -> NetworkReceiver.toList(array, arrayListOf()).filterIsInstance<T>() }

/** The string elements of the array under [key] (null for other elements), or [default]. */
fun JsonObject.getIterable(key: String, default: Iterable<String?>): Iterable<String?> =
    getJsonArray(key)?.map { element -> if (element.isJsonPrimitive && element.asJsonPrimitive.isString) element.asString else null }
        ?: default

/** Writes [value] under [key]; null leaves the key absent. */
fun JsonObject.put(key: String, value: Any?) = putAny(key, value)
