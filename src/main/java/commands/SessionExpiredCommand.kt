/*
 * Reads an EXPR payload's expires_in and reason, defaulting them to 0 and 400309 when absent.
 */
package commands

import app.command.CommandType
import app.sendbird.util.getIntOrDefault
import app.sendbird.util.getLongOrDefault

class SessionExpiredCommand(payload: String) : ReceiveSBCommand(CommandType.EXPR, payload) {
    private val expiresIn = json.getLongOrDefault("expires_in", 0L)
    val reason = json.getIntOrDefault("reason", 400309)
}
