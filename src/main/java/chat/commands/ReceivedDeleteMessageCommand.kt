/*
 * Parses a received DELM command for the "msg_id" of the deleted message, which stays null if the
 * payload lacks it. toString puts that ID before the base description.
 */
package chat.commands

import app.command.CommandType
import commands.ReceiveSBCommand
import app.sendbird.util.JsonUtils

internal class ReceivedDeleteMessageCommand(
    payload: String,
) : ReceiveSBCommand(
    type = CommandType.DELM,
    payload = payload,
) {
    val messageId: Long? = JsonUtils.getLong(json, "msg_id")

    override fun toString(): String {
        return "ReceivedDeleteMessageCommand(" +
                "messageId=$messageId" +
                ") " +
                super.toString()
    }
}
