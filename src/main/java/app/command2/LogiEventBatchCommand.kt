/*
 * Turns a successful login into a connected event named by its session key, with default event
 * parameters.
 */
package app.command2

import app.events.EventParameters
import commands.LoginCommand

internal class LogiEventBatchCommand(
    logiEvent: LoginCommand.Success,
) : Command(), ConnectedEvent {
    override val eventName: String? = logiEvent.sessionKey
    override val parameters: List<*> = EventParameters.defaults()
}
