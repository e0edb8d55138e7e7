// Stands in for the chat SDK's public type com.sendbird.android.user.Participant.
package com.sendbird.android.user

import app.sendbird.util.getBooleanOrDefault
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import user.UserInfo

/** A participant of an open channel, with its "is_muted" flag. */
class Participant(obj: JsonObject) : User(UserInfo(obj)) {
    val isMuted: Boolean = obj.getBooleanOrDefault("is_muted", false)

    override fun toJson(): JsonObject = super.toJson().apply { addProperty("is_muted", isMuted) }

    class ParticipantAdapter : JsonSerializer<Participant>, JsonDeserializer<Participant> {
        override fun serialize(src: Participant, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            src.toJson()

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Participant =
            Participant(json.asObjectOrThrow())
    }
}
