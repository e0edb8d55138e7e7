// Stands in for the chat SDK's public type com.sendbird.android.message.MessageMetaArray.
package com.sendbird.android.message

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** A message's named list of values; on the wire {"key": ..., "value": [...]} (sorted_metaarray). */
class MessageMetaArray(val key: String, value: List<String> = emptyList()) {
    val value: List<String> = value.toList()

    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("key", key)
        add("value", JsonArray().also { array -> value.forEach(array::add) })
    }

    class MessageMetaArrayAdapter : JsonSerializer<MessageMetaArray>, JsonDeserializer<MessageMetaArray> {
        override fun serialize(src: MessageMetaArray, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            src.toJson()

        /** A missing "value" is an empty list; a missing "key" is not a meta array. */
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MessageMetaArray {
            val obj = json.takeIf { it.isJsonObject }?.asJsonObject
            val key = obj?.get("key")?.takeIf { it.isJsonPrimitive }?.asString
                ?: throw JsonParseException("MessageMetaArray without key: $json")
            val values = obj.get("value")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.filter { it.isJsonPrimitive }?.map { it.asString } ?: emptyList()
            return MessageMetaArray(key, values)
        }
    }
}
