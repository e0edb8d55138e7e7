/*
 * Received VOTE command with no parsing of its own; all payload access goes through its base.
 */
package chat.commands

import app.command.CommandType
import commands.ReceiveSBCommand

internal class VoteCommand(
    payload: String,
): ReceiveSBCommand(
    type = CommandType.VOTE,
    payload = payload,
) {
}
