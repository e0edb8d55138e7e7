/*
 * Builds a READ send command whose body carries only the channel URL.
 */
package chat.commands

import app.command.CommandType
import com.google.gson.JsonObject
import commands.SendSBCommand

internal class ReadChannelRequest(
    private val channelUrl: String,
): SendSBCommand(
    type = CommandType.READ,
) {
    override fun getBody(): JsonObject {
        return JsonObject().apply {
            addProperty("channel_url", channelUrl)
        }
    }
}
