package chat.commands

import com.google.gson.JsonObject

/**
 * One group channel's member count entry, kept with its raw JSON and timestamp.
 */
data class GroupChannelMemberCountData(
    val obj: JsonObject,
    val channelUrl: String,
    val ts: Long,
)
