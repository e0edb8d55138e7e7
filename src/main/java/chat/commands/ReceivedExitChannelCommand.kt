/*
 * Parses a received EXIT command into private fields read once at construction. A missing channel
 * URL or subchannel ID becomes an empty string, a missing edge timestamp becomes 0, and a missing
 * participant count stays null.
 */
package chat.commands

import app.command.CommandType
import commands.ReceiveSBCommand
import app.sendbird.util.JsonUtils

internal class ReceivedExitChannelCommand(
    payload: String,
): ReceiveSBCommand(
    type = CommandType.EXIT,
    payload = payload,
) {
    private val channelUrl: String = JsonUtils.getStringOrDefault(json, "channel_url", "")
    private val participantCount: Int? = JsonUtils.getInt(json, "participant_count")
    private val edgeTs: Long = JsonUtils.getLongOrDefault(json, "edge_ts", 0L)
    private val subchannelId: String = JsonUtils.getStringOrDefault(json, "subchannel_id", "")
}
