package commands

import app.command.CommandType
import util.getInt
import util.getLong

/**
 * Without a reason field the default 400309 is used.
 */
class SessionExpiredCommand(payload: String) : ReceiveSBCommand(CommandType.EXPR, payload) {
    private val expiresIn = getLong(json, "expires_in", 0L)
    val reason = getInt(json, "reason", 400309)
}
