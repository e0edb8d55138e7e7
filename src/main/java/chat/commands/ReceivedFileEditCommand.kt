/*
 * Update-message command tagged FEDI; all parsing is inherited from its base.
 */
package chat.commands

import app.command.CommandType

internal class ReceivedFileEditCommand(
    payload: String,
): ReceivedUpdateMessageCommand(
    type = CommandType.FEDI,
    payload = payload,
)
