/*
 * Builds an ENTR send command whose body carries only the URL of the channel to enter.
 */
package chat.commands

import app.command.CommandType
import com.google.gson.JsonObject
import commands.SendSBCommand

internal class EnterChannelRequest(
    private val channelUrl: String,
): SendSBCommand(
    type = CommandType.ENTR,
) {
    override fun getBody(): JsonObject {
        return JsonObject().apply {
            addProperty("channel_url", channelUrl)
        }
    }
}
