package chat.commands

import app.sendbird.util.JsonUtils
import com.google.gson.JsonObject

/**
 * One group channel's member count entry, kept with its raw JSON and timestamp.
 */
data class GroupChannelMemberCountData(
    val obj: JsonObject,
    val channelUrl: String,
    val ts: Long,
) {
    /** The channel's member count; 0 when the entry has none. */
    fun memberCount(): Int = JsonUtils.getIntOrDefault(obj, "member_count", 0)

    /** The count of members that joined; 0 when the entry has none. */
    fun joinedMemberCount(): Int = JsonUtils.getIntOrDefault(obj, "joined_member_count", 0)
}
