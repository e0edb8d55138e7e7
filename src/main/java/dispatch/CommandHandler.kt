/*
 * Has one method, so a lambda can serve as a handler. The completion may be signalled from another
 * thread.
 */
package dispatch

import app.command.Command

/**
 * Receives every command and event the EventDispatcher delivers. The handler calls
 * completionHandler once it is done with the command; the dispatcher waits for it before handing
 * the command to the next handler.
 */
fun interface CommandHandler {
    fun onEvent(command: Command, completionHandler: () -> Unit)
}
