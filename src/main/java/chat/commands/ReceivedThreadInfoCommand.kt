/*
 * Parses an MTHD command into a ThreadInfoUpdateEvent built once, at construction, from the
 * session context and the whole payload json. toString puts that event before the base
 * description.
 */
package chat.commands

import app.command.CommandType
import app.message.ThreadInfoUpdateEvent
import app.session2.SessionState
import commands.ReceiveSBCommand

internal class ReceivedThreadInfoCommand(context: SessionState, payload: String) :
    ReceiveSBCommand(
        type = CommandType.MTHD,
        payload = payload,
    ) {
        val threadInfoUpdateEvent: ThreadInfoUpdateEvent = ThreadInfoUpdateEvent(context, json)

        override fun toString(): String {
            return "ReceivedThreadInfoCommand(" +
                "threadInfoUpdateEvent=$threadInfoUpdateEvent" +
                ") " +
                super.toString()
        }
    }
