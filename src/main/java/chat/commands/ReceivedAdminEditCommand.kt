/*
 * Update-message command tagged AEDI; all parsing is inherited from its base.
 */
package chat.commands

import app.command.CommandType

internal class ReceivedAdminEditCommand(
    payload: String,
): ReceivedUpdateMessageCommand(
    type = CommandType.AEDI,
    payload = payload,
)
