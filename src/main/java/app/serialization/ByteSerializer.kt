/*
 * Subclasses supply only the JSON mapping. serialize passes toJsonObject's result to encode, while
 * deserialize stops at the JsonObject, so getting an instance back from bytes takes a second step:
 * passing that JsonObject to fromJson, which may itself return null.
 */
package app.serialization

import app.serializer.decode
import app.serializer.encode
import com.google.gson.JsonObject

/**
 * Turns instances of [T] into the bytes they are stored as and back. The bytes hold the instance's
 * JSON form in the encoding of [encode]; [deserialize] gives that JSON back, and [fromJson] builds
 * the instance from it.
 */
abstract class ByteSerializer<T> {
    abstract fun toJsonObject(instance: T): JsonObject

    abstract fun fromJson(jsonObject: JsonObject): T?

    fun serialize(instance: T): ByteArray = encode(toJsonObject(instance))

    /** The JSON form the bytes hold; null for no bytes or bytes that don't decode. */
    fun deserialize(bytes: ByteArray?): JsonObject? = bytes?.let { decode(it, true) }
}
