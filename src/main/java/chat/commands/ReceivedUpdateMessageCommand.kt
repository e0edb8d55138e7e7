/*
 * Sealed base for the admin, file and media edit commands. It reads the optional "old_values"
 * object, which describes the message before its edit. The old mention type and mentioned user IDs
 * are derived from that object once at construction, and toString lists all three before the base
 * description.
 */
package chat.commands

import app.command.CommandType
import app.message.MentionType
import com.google.gson.JsonObject
import commands.ReceiveSBCommand
import app.sendbird.util.JsonUtils

internal sealed class ReceivedUpdateMessageCommand(
    type: CommandType,
    payload: String,
) : ReceiveSBCommand(
    type = type,
    payload = payload,
) {
    // Old Values
    val oldValues: JsonObject? = JsonUtils.getJsonObject(json, "old_values")
    /**
     * Null when "old_values" or its "mention_type" string is missing; otherwise it is whatever
     * MentionType.fromValue gives for that string.
     */
    val oldMentionType: MentionType? = oldValues
        ?.let { JsonUtils.getString(it, "mention_type") }
        ?.let { MentionType.fromValue(it) }
    /**
     * Null only when "old_values" is absent; a missing list inside it gives an empty list.
     */
    val oldMentionedUserIds: List<String>? = oldValues?.let {
        JsonUtils.getStringList(it, "mentioned_user_ids", emptyList())
    }

    override fun toString(): String {
        return "ReceivedUpdateMessageCommand(" +
            "oldValues=$oldValues, " +
            "oldMentionType=$oldMentionType, " +
            "oldMentionedUserIds=$oldMentionedUserIds" +
            ") " +
            super.toString()
    }
}
