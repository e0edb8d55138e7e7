// Stands in for the chat SDK's public type com.sendbird.android.user.User.
package com.sendbird.android.user

import app.serializer.decode
import app.serializer.encode
import app.session2.SessionState
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import user.UserInfo

/**
 * A chat user. The profile lives in a [UserInfo], which [update] swaps for a newer one, so a User
 * that callers hold sees later changes. Serialized form: [toJson] through the app's codec.
 */
open class User(userInfo: UserInfo) {

    var userInfo: UserInfo = userInfo
        private set

    constructor(context: SessionState, obj: JsonObject) : this(UserInfo(obj))

    val userId: String get() = userInfo.userId
    val nickname: String get() = userInfo.nickname
    val plainProfileUrl: String get() = userInfo.profileUrl
    val profileUrl: String get() = userInfo.profileUrl
    val requireAuth: Boolean get() = userInfo.requireAuth
    val updatedAt: Long get() = userInfo.updatedAt

    /** Equal for equal JSON, so an update carrying the same hash changes nothing. */
    val userHash: Int get() = toJson().toString().hashCode()

    val serializedData: ByteArray get() = encode(toJson())

    /** A User of its own profile; later changes to this one don't reach the copy. */
    fun copy(): User = User(UserInfo(userInfo.toJson()))

    fun update(userInfo: UserInfo) {
        this.userInfo = userInfo
    }

    fun toUserInfo(): UserInfo = userInfo

    /** Takes the profile (nickname, picture, metadata, ...) of [user], who is the same user. */
    fun updateProperties(user: User) {
        if (user.userId != userId) return
        userInfo = UserInfo(user.userInfo.toJson())
    }

    open fun toJson(): JsonObject = userInfo.toJson()

    /** Gson adapter: the object as [toJson] writes it. */
    class UserAdapter : JsonSerializer<User>, JsonDeserializer<User> {
        override fun serialize(src: User, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            src.toJson()

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): User =
            User(UserInfo(json.asObjectOrThrow()))
    }

    companion object {
        /** Null when the bytes don't decode to a JSON object. */
        fun buildFromSerializedData(data: ByteArray?): User? =
            data?.let { decode(it, true) }?.let { User(UserInfo(it)) }
    }
}

internal fun JsonElement.asObjectOrThrow(): JsonObject =
    if (isJsonObject) asJsonObject else throw JsonParseException("Expected a JSON object: $this")
