/*
 * Update-message command tagged MEDI; all parsing is inherited from its base.
 */
package chat.commands

import app.command.CommandType

internal class ReceivedMediaEditCommand(
    payload: String,
): ReceivedUpdateMessageCommand(
    type = CommandType.MEDI,
    payload = payload,
)
