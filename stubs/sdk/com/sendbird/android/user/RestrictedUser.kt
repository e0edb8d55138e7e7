// Stands in for the chat SDK's public type com.sendbird.android.user.RestrictedUser.
package com.sendbird.android.user

import app.session2.SessionState
import app.sendbird.util.getLongOrDefault
import app.sendbird.util.getString
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import membership.MuteOrBanType
import user.UserInfo

/**
 * A muted or banned user: the [restrictionType], the "description" given, and "end_at" and
 * "remaining_duration" (-1 when the server sends none, i.e. no end).
 */
class RestrictedUser internal constructor(obj: JsonObject, internal val restrictionType: MuteOrBanType) : User(UserInfo(obj)) {
    /**
     * These fields are read straight off the user here, while the SDK's RestrictedUser keeps the
     * description, end time and type together in its restrictionInfo.
     */
    val description: String? = obj.getString("description")
    val endAt: Long = obj.getLongOrDefault("end_at", -1L)
    val remainingDuration: Long = obj.getLongOrDefault("remaining_duration", -1L)

    internal constructor(context: SessionState, obj: JsonObject, restrictionType: MuteOrBanType) : this(obj, restrictionType)

    override fun toJson(): JsonObject = super.toJson().apply {
        addProperty("restriction_type", restrictionType.value)
        description?.let { addProperty("description", it) }
        addProperty("end_at", endAt)
        addProperty("remaining_duration", remainingDuration)
    }

    class RestrictedUserAdapter : JsonSerializer<RestrictedUser>, JsonDeserializer<RestrictedUser> {
        override fun serialize(src: RestrictedUser, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            src.toJson()

        /** Reads back the "restriction_type" that [toJson] writes; unknown types are MUTED. */
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RestrictedUser {
            val obj = json.asObjectOrThrow()
            val type = obj.getString("restriction_type")?.let(MuteOrBanType::fromValue) ?: MuteOrBanType.MUTED
            return RestrictedUser(obj, type)
        }
    }
}
