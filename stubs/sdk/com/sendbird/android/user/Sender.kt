// Stands in for the chat SDK's public type com.sendbird.android.user.Sender.
package com.sendbird.android.user

import app.session2.SessionState
import app.sendbird.util.getBooleanOrDefault
import app.sendbird.util.getString
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.sendbird.android.channel.Role
import java.lang.reflect.Type
import user.UserInfo

/** The user who sent a message, with "is_blocked_by_me" and the "role" in the channel. */
class Sender(userInfo: UserInfo, val isBlockedByMe: Boolean, val role: Role) : User(userInfo) {

    constructor(obj: JsonObject) : this(
        UserInfo(obj),
        obj.getBooleanOrDefault("is_blocked_by_me", false),
        Role.from(obj.getString("role")),
    )

    constructor(context: SessionState, obj: JsonObject) : this(obj)

    override fun toJson(): JsonObject = super.toJson().apply {
        addProperty("is_blocked_by_me", isBlockedByMe)
        addProperty("role", role.value)
    }

    class SenderAdapter : JsonSerializer<Sender>, JsonDeserializer<Sender> {
        override fun serialize(src: Sender, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            src.toJson()

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Sender =
            Sender(json.asObjectOrThrow())
    }

    companion object {
        /** The given user (e.g. the current user sending a message) as sender; null for no user. */
        fun from(user: User?, role: Role): Sender? =
            user?.let { Sender(UserInfo(it.toJson()), false, role) }
    }
}
