/*
 * Both directions are abstract, so each subclass alone defines the JSON layout, and its two
 * methods must agree on it.
 */
package app.serialization

import com.google.gson.JsonObject

/**
 * Turns a model into its JSON form and back; [deserialize] gives null when the JSON does not
 * describe a model.
 */
abstract class ModelSerializer<T> {
    abstract fun serialize(obj: T): JsonObject

    abstract fun deserialize(json: JsonObject): T?
}
