/*
 * Parses a received MCNT command whose payload carries "group_channels" and "open_channels"
 * arrays, turning each entry into a typed data object. Both lists are built once, at construction,
 * from the inherited json. An entry that lacks its channel URL or "ts" is dropped without failing
 * the whole command.
 */
package chat.commands

import app.command.CommandType
import commands.ReceiveSBCommand
import app.sendbird.util.JsonUtils

internal class ChannelMemberCountCommand(
    payload: String
): ReceiveSBCommand(
    type = CommandType.MCNT,
    payload = payload,
) {
    /**
     * A missing array gives an empty list. Each entry keeps its raw object, so member counts can
     * be read later with a default of 0.
     */
    val groupChannels: List<GroupChannelMemberCountData> =
        JsonUtils.getJsonObjectList(json, "group_channels", emptyList())
            .mapNotNull { groupChannelData ->
                val channelUrl = JsonUtils.getString(groupChannelData, "channel_url") ?: return@mapNotNull null
                val lastUpdatedTimestamp = JsonUtils.getLong(groupChannelData, "ts") ?: return@mapNotNull null

                GroupChannelMemberCountData(
                    obj = groupChannelData,
                    channelUrl = channelUrl,
                    ts = lastUpdatedTimestamp,
                )
            }

    val openChannels: List<OpenChannelMemberCountData> =
        JsonUtils.getJsonObjectList(json, "open_channels", emptyList())
            .mapNotNull { openChannelData ->
                val channelUrl = JsonUtils.getString(openChannelData, "channel_url") ?: return@mapNotNull null
                val lastUpdatedTimestamp = JsonUtils.getLong(openChannelData, "ts") ?: return@mapNotNull null
                // Open channel entries also need "participant_count"; an entry with a URL and ts
                // but no count is skipped.
                val participantCount = JsonUtils.getInt(openChannelData, "participant_count") ?: return@mapNotNull null

                OpenChannelMemberCountData(
                    obj = openChannelData,
                    channelUrl = channelUrl,
                    ts = lastUpdatedTimestamp,
                    participantCount = participantCount,
                )
            }
}
