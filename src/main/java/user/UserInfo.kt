/*
 * Builds a mutable user profile from a server JSON object and writes it back with toJson, so
 * SessionManager can store it and read it again. Fields fall back to an older key where one
 * exists, then to a default.
 */
package user

import app.auth2.AuthContext
import app.sendbird.util.getBooleanOrDefault
import app.sendbird.util.getJsonArray
import app.sendbird.util.getJsonObject
import app.sendbird.util.getLongOrDefault
import app.sendbird.util.getString
import app.sendbird.util.getStringOrDefault
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A user's profile as the chat server sends it (LOGI, USEV, member and sender objects). The
 * server names the id "user_id" (older payloads "guest_id"), the nickname "nickname" ("name") and
 * the picture "profile_url" ("image"); missing values become empty.
 */
class UserInfo(json: JsonObject) {
    /**
     * When user_id reads as null, guest_id is tried, so {"guest_id":"g1"} gives "g1"; with neither
     * key the id is empty.
     */
    val userId: String = json.getString("user_id") ?: json.getStringOrDefault("guest_id", "")
    var nickname: String = json.getString("nickname") ?: json.getStringOrDefault("name", "")
    var profileUrl: String = json.getString("profile_url") ?: json.getStringOrDefault("image", "")
    var requireAuth: Boolean = json.getBooleanOrDefault("require_auth_for_profile_image", false)
    var isActive: Boolean = json.getBooleanOrDefault("is_active", true)
    var lastSeenAt: Long = json.getLongOrDefault("last_seen_at", 0L)
    var updatedAt: Long = json.getLongOrDefault("updated_at", 0L)
    var friendDiscoveryKey: String? = json.getString("friend_discovery_key")
    var friendName: String? = json.getString("friend_name")
    /**
     * Only primitive values are kept, as strings, in server order: {"a":"x","b":{},"c":2} becomes
     * a=x, c=2.
     */
    val metaData: MutableMap<String, String> =
        json.getJsonObject("metadata")?.entrySet()
            ?.filter { it.value.isJsonPrimitive }
            ?.associateTo(LinkedHashMap()) { it.key to it.value.asString } ?: LinkedHashMap()
    /**
     * Non-primitive array items are dropped, and a missing array gives an empty list.
     */
    var preferredLanguages: List<String> =
        json.getJsonArray("preferred_languages")?.filter { it.isJsonPrimitive }?.map { it.asString }
            ?: emptyList()

    constructor(context: AuthContext, json: JsonObject) : this(json)

    /** Writes the fields back under the keys the constructor reads first. */
    fun toJson(): JsonObject = JsonObject().apply {
        addProperty("user_id", userId)
        addProperty("nickname", nickname)
        addProperty("profile_url", profileUrl)
        addProperty("require_auth_for_profile_image", requireAuth)
        addProperty("is_active", isActive)
        addProperty("last_seen_at", lastSeenAt)
        addProperty("updated_at", updatedAt)
        // Null optional fields are left out, so they read back as null; guest_id, name and image
        // are never written.
        friendDiscoveryKey?.let { addProperty("friend_discovery_key", it) }
        friendName?.let { addProperty("friend_name", it) }
        add("metadata", JsonObject().also { meta -> metaData.forEach { (k, v) -> meta.addProperty(k, v) } })
        add("preferred_languages", JsonArray().also { array -> preferredLanguages.forEach(array::add) })
    }
}
