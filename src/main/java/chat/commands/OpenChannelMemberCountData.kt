/*
 * Holds one open channel's parsed member-count entry alongside its raw JSON object.
 */
package chat.commands

import com.google.gson.JsonObject

data class OpenChannelMemberCountData(
    val obj: JsonObject,
    val channelUrl: String,
    val ts: Long,
    val participantCount: Int,
)
