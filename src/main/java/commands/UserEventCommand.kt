/*
 * Parses a USEV payload and wraps its whole JSON object in a UserEvent.
 */
package commands

import app.auth2.AuthContext
import app.command.CommandType

class UserEventCommand(context: AuthContext, payload: String) : ReceiveSBCommand(CommandType.USEV, payload) {
    val userEvent: UserEvent = UserEvent(context, json)
}
