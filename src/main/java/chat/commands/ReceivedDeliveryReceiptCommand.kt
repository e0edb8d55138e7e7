/*
 * Exposes a DLVR command's "updated" object as a string-to-long map. A missing object yields an
 * empty map, and the map is rebuilt on every read.
 */
package chat.commands

import app.command.CommandType
import com.google.gson.JsonObject
import commands.ReceiveSBCommand
import app.sendbird.util.JsonUtils

internal class ReceivedDeliveryReceiptCommand(
    payload: String,
) : ReceiveSBCommand(
    type = CommandType.DLVR,
    payload = payload,
) {
    val updatedMap: Map<String, Long>
        get() = JsonUtils.toMap(JsonUtils.getJsonObjectOrDefault(json, "updated", JsonObject()))
}
