/*
 * Sealed base that the admin, broadcast and file message commands extend. It forwards the type,
 * the payload and the fallback flag unchanged.
 */
package chat.commands

import app.command.CommandType
import commands.ReceiveSBCommand

internal sealed class ReceivedMessageCommand(
    type: CommandType,
    payload: String,
    fromFallbackApi: Boolean = false,
) : ReceiveSBCommand(
    type = type,
    payload = payload,
    fromFallbackApi = fromFallbackApi,
)
