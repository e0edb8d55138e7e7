/*
 * Received-message command tagged ADMM; it adds nothing beyond the type it passes up.
 */
package chat.commands

import app.command.CommandType

internal class ReceivedAdminMessageCommand(
    payload: String,
): ReceivedMessageCommand(
    type = CommandType.ADMM,
    payload = payload,
)
