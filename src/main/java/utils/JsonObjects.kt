/*
 * Small JsonObject write helpers for conditional and collection properties.
 */
package utils

import app.util.toJsonArray
import com.google.gson.JsonObject

/**
 * Writes [value] under [key] only when [predicate] says so; otherwise the key stays absent.
 */
fun JsonObject.addIf(key: String, value: Boolean, predicate: () -> Boolean) {
    // The predicate runs once per call, after the value has already been computed.
    if (predicate()) addProperty(key, value)
}

/**
 * Writes the items as a JSON array under [key].
 */
fun JsonObject.addCollection(key: String, values: Collection<*>) {
    add(key, values.toJsonArray())
}
