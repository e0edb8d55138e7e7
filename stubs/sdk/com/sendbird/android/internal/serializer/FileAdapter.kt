// Stands in for the chat SDK's type com.sendbird.android.internal.serializer.FileAdapter.
package com.sendbird.android.internal.serializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.File
import java.lang.reflect.Type

/** Gson adapter that writes a File as its path and reads the path back into a File. */
class FileAdapter : JsonSerializer<File>, JsonDeserializer<File> {
    override fun serialize(src: File, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.path)

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): File =
        File(json.asString)
}
