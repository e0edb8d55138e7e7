/*
 * Works on Gson's JsonObject tree and leaves turning it into text to the caller.
 */
package serialization

import com.google.gson.JsonObject

/**
 * Turns instances of [T] into a JSON object and back, so they can be stored and restored.
 */
abstract class JsonObjectSerializer<T> {
    abstract fun serialize(instance: T): JsonObject

    abstract fun deserialize(jsonObject: JsonObject): T
}
