package commands

import com.google.gson.JsonObject
import common.hashOf
import app.auth2.AuthContext
import user.UserEventCategory
import user.UserInfo
import util.getInt
import util.getJsonObjectOrNull
import util.getList

class UserEvent(
    private val context: AuthContext,
    private val obj: JsonObject
) {
    /**
     * A missing cat field is looked up as category 0.
     */
    val category: UserEventCategory =
        UserEventCategory.fromValue(getInt(obj, key =  "cat", default = 0))
    val data = getJsonObjectOrNull(obj, key = "data")
    /**
     * Lazy so UserInfo objects are built only when read; absent data or list gives an empty list.
     */
    val friendDiscoveries: List<UserInfo> by lazy {
        data?.let {
            getList<JsonObject>(it, key = "friend_discoveries", default = emptyList())?.map { friendDiscovery ->
                UserInfo(context, friendDiscovery)
            }
        } ?: emptyList()
    }

    val blocker: UserInfo? by lazy {
        data?.let {
            getJsonObjectOrNull(it, key = "blocker")?.let {blocker ->
                UserInfo(context, blocker)
            }
        }
    }

    val blockee: UserInfo? by lazy {
        data?.let {
            getJsonObjectOrNull(it, key = "blockee")?.let {blockee ->
                UserInfo(context, blockee)
            }
        }
    }

    /**
     * Two events are equal when their categories match, whatever their data; hashCode follows the
     * same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is UserEvent) return false

        return category == other.category
    }

    override fun hashCode(): Int = hashOf(category)

    override fun toString(): String {
        return "UserEvent{obj=$obj, category=$category}"
    }
}
