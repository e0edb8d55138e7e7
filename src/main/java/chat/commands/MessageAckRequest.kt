/*
 * Builds an MACK send command for one message; its body pairs the channel URL with the message ID
 * under "msg_id".
 */
package chat.commands

import app.command.CommandType
import com.google.gson.JsonObject
import commands.SendSBCommand

internal class MessageAckRequest(
    private val channelUrl: String,
    private val messageId: Long,
): SendSBCommand(
    type = CommandType.MACK,
) {
    override fun getBody(): JsonObject {
        return JsonObject().apply {
            addProperty("channel_url", channelUrl)
            addProperty("msg_id", messageId)
        }
    }
}
