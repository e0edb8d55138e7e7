/*
 * Parses an MRCT command by building a ReactionEvent from the whole payload json, once at
 * construction.
 */
package chat.commands

import app.command.CommandType
import app.message.ReactionEvent
import app.session2.SessionState
import commands.ReceiveSBCommand

internal class ReceivedReplyCountCommand(context: SessionState, payload: String) :
    ReceiveSBCommand(
        type = CommandType.MRCT,
        payload = payload,
    ) {
        val replyCountUpdate: ReactionEvent = ReactionEvent(json)
    }
