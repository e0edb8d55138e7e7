/*
 * Received-message command tagged BRDM; it adds nothing beyond the type it passes up.
 */
package chat.commands

import app.command.CommandType

internal class ReceivedBroadcastMessageCommand(
    payload: String,
): ReceivedMessageCommand(
    type = CommandType.BRDM,
    payload = payload,
)
