/*
 * Wraps a user event JSON object. Its category is read eagerly, while friend discoveries, blocker
 * and blockee are built from its data object lazily on first access.
 */
package commands

import com.google.gson.JsonObject
import app.network.HashCodes.hashOf
import app.auth2.AuthContext
import user.UserEventCategory
import user.UserInfo
import app.sendbird.util.getIntOrDefault
import app.sendbird.util.getJsonArray
import app.sendbird.util.getJsonObject

class UserEvent(
    private val context: AuthContext,
    private val obj: JsonObject
) {
    val category: UserEventCategory =
        UserEventCategory.fromValue(obj.getIntOrDefault("cat", 0))
    val data = obj.getJsonObject("data")
    /**
     * Missing data or a missing friend_discoveries array gives an empty list, and each element
     * must be a JSON object.
     */
    val friendDiscoveries: List<UserInfo> by lazy {
        data?.let {
            it.getJsonArray("friend_discoveries")?.map { friendDiscovery ->
                UserInfo(context, friendDiscovery.asJsonObject)
            }
        } ?: emptyList()
    }

    val blocker: UserInfo? by lazy {
        data?.let {
            it.getJsonObject("blocker")?.let {blocker ->
                UserInfo(context, blocker)
            }
        }
    }

    val blockee: UserInfo? by lazy {
        data?.let {
            it.getJsonObject("blockee")?.let {blockee ->
                UserInfo(context, blockee)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equality and hashCode look only at category, so two events of one category with
        // different data count as equal.
        if (other !is UserEvent) return false

        return category == other.category
    }

    override fun hashCode(): Int = hashOf(category)

    override fun toString(): String {
        return "UserEvent{obj=$obj, category=$category}"
    }
}
