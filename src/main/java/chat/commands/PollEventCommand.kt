/*
 * Wraps a received PEDI command and exposes its nullable "poll" object, read once at construction.
 */
package chat.commands

import app.command.CommandType
import com.google.gson.JsonObject
import commands.ReceiveSBCommand
import app.sendbird.util.JsonUtils

internal class PollEventCommand(
    payload: String,
) : ReceiveSBCommand(
    type = CommandType.PEDI,
    payload = payload,
) {
    val poll: JsonObject? = JsonUtils.getJsonObject(json, "poll")
}
