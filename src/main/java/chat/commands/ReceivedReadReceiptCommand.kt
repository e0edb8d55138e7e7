package chat.commands

import app.command.CommandType
import commands.ReceiveSBCommand
import app.sendbird.util.JsonUtils

/**
 * A READ receipt command; a missing "ts" reads as 0.
 */
internal class ReceivedReadReceiptCommand(
    payload: String,
): ReceiveSBCommand(
    type = CommandType.READ,
    payload = payload,
) {
    private val timestamp: Long = JsonUtils.getLongOrDefault(json, "ts", 0L)

    /** Whether the receipt marks the channel unread again (from the given timestamp) instead of read. */
    fun isUnread(): Boolean = JsonUtils.getBoolean(json, "is_unread", false)
}
