/*
 * Wraps a received EROR payload as a SendbirdException built from its code and message fields,
 * which default to 0 and empty.
 */
package commands

import com.sendbird.android.exception.SendbirdException
import app.command.CommandType
import app.sendbird.util.getIntOrDefault
import app.sendbird.util.getStringOrDefault

class ErrorCommand(payload: String) : ReceiveSBCommand(CommandType.EROR, payload) {
    private val errorCode = json.getIntOrDefault("code", 0)
    private val message = json.getStringOrDefault("message", "")
    val exception = SendbirdException(message, errorCode)
}
