// Stands in for the chat SDK's public type com.sendbird.android.user.Member.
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
import membership.MemberState
import user.UserInfo

/**
 * A member of a group channel: its "state" (joined, invited, ...), "is_muted", the block flags
 * and its "role".
 */
class Member(obj: JsonObject) : User(UserInfo(obj)) {
    internal var memberState: MemberState = MemberState.fromValue(obj.getString("state"))
    var isMuted: Boolean = obj.getBooleanOrDefault("is_muted", false)
    var isBlockedByMe: Boolean = obj.getBooleanOrDefault("is_blocked_by_me", false)
    var isBlockingMe: Boolean = obj.getBooleanOrDefault("is_blocking_me", false)
    var role: Role = Role.from(obj.getString("role"))

    constructor(context: SessionState, obj: JsonObject) : this(obj)

    /** A message's sender is this member: take its profile, block flag and role. */
    fun updateFromSender(sender: Sender) {
        updateProperties(sender)
        isBlockedByMe = sender.isBlockedByMe
        role = sender.role
    }

    override fun toJson(): JsonObject = super.toJson().apply {
        addProperty("state", memberState.value)
        addProperty("is_muted", isMuted)
        addProperty("is_blocked_by_me", isBlockedByMe)
        addProperty("is_blocking_me", isBlockingMe)
        addProperty("role", role.value)
    }

    class MemberAdapter : JsonSerializer<Member>, JsonDeserializer<Member> {
        override fun serialize(src: Member, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            src.toJson()

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Member =
            Member(json.asObjectOrThrow())
    }
}
