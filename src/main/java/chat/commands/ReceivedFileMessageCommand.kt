/*
 * Received-message command tagged FILE. fromFallbackApi defaults to false, and MessageSendHelper
 * passes true for replies from the request queue.
 */
package chat.commands

import app.command.CommandType

internal class ReceivedFileMessageCommand(
    payload: String,
    fromFallbackApi: Boolean = false,
): ReceivedMessageCommand(
    type = CommandType.FILE,
    payload = payload,
    fromFallbackApi = fromFallbackApi,
)
