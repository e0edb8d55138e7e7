/*
 * Holds the id and profile details of a user who reacted to a message, and converts them to and
 * from a JSON object keyed by that user id. Reading goes through jsonAdapter.deserialize. It takes
 * the first entry of the outer object as the user id and passes that entry's inner object to
 * fromJson. Writing goes through toJsonObject, which builds the same single-entry shape, so the
 * two directions match. The key provider built during deserialization reads the session key from
 * the chat main's context whenever it is invoked. Equality and hashing use the user id alone.
 */
package app.message

import app.chat2.SendbirdChat
import app.core.common.HashUtils
import app.sendbird.util.JsonSerializer
import app.sendbird.util.JsonUtils
import app.di.KeyProvider
import app.serialization.ModelSerializer
import app.session2.ChatCore
import com.google.gson.JsonObject

/**
 * 亲历此次消息情绪的用户信息
 */
class ReactedUserInfo internal constructor(
    val userId: String,
    private val keyProvider: KeyProvider,
    private var nickname: String = "",
    private var plainProfileImageUrl: String = "",
    private val requireAuthForProfileImage: Boolean = false,
) {

    companion object {
        @JvmSynthetic
        internal fun fromJson(
            userId: String,
            json: JsonObject?,
            keyProvider: KeyProvider
        ): ReactedUserInfo {
            // When json is null, every profile field falls back to an empty string or false. A
            // missing nickname or profile_url also becomes an empty string.
            return ReactedUserInfo(
                userId,
                keyProvider,
                json?.let { JsonUtils.getStringOrNull(it, "nickname") } ?: "",
                json?.let { JsonUtils.getStringOrNull(it, "profile_url") } ?: "",
                json?.let { JsonUtils.getBoolean(it, "require_auth_for_profile_image") } ?: false
            )
        }

        /**
         * Pairs toJsonObject with a deserializer that reads the same single-entry shape.
         */
        internal val jsonAdapter: ModelSerializer<ReactedUserInfo> =
            object : ModelSerializer<ReactedUserInfo>() {
                override fun serialize(instance: ReactedUserInfo): JsonObject {
                    return instance.toJsonObject()
                }

                override fun deserialize(jsonObject: JsonObject): ReactedUserInfo? {
                    val chatMain: ChatCore = SendbirdChat.requireChatMain(false)

                    // The lambda reads the session key from the captured chat main's context each
                    // time it runs, not once at this point.
                    val keyProvider = KeyProvider { chatMain.context.sessionKey }
                    // Get first entry of the JsonObject
                    val entry = jsonObject.entrySet().firstOrNull()
                        ?: return null
                    // Entries after the first are ignored. An empty object has already returned
                    // null above.
                    val userId: String = entry.key
                    // A value that is not a JSON object becomes null, and fromJson then uses
                    // defaults for every profile field.
                    val value = JsonSerializer.asJsonObjectOrNull(entry.value)
                    return fromJson(userId, value, keyProvider)
                }
            }
    }

    @JvmSynthetic
    internal fun toJsonObject(): JsonObject {
        // Builds {userId: {...}}. For example, user "u1" with nickname "Ann" gives
        // {"u1":{"nickname":"Ann","profile_url":"","require_auth_for_profile_image":false}}.
        val userIdObj =
            JsonObject().apply {
                addProperty("nickname", nickname)
                addProperty("profile_url", plainProfileImageUrl)

                addProperty(
                    "require_auth_for_profile_image",
                    requireAuthForProfileImage
                )
            }
        val obj =
            JsonObject().apply { add(userId, userIdObj) }

        return obj
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReactedUserInfo) return false

        // Only userId is compared, so instances with different nicknames or profile URLs are
        // equal.
        if (userId != other.userId) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same single field that equals compares, so equal objects share a hash code.
        return HashUtils.hash(userId)
    }

    /**
     * keyProvider is not included in the string.
     */
    override fun toString() =
        "ReactedUserInfo(" +
                "userId='$userId', " +
                "nickname='$nickname', " +
                "plainProfileImageUrl='$plainProfileImageUrl', " +
                "requireAuth=$requireAuthForProfileImage)"

}
