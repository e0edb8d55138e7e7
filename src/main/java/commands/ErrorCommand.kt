package commands

import com.sendbird.android.exception.SendbirdException
import app.command.CommandType
import util.getInt
import util.getString

/**
 * A missing or unparsable field falls back to code 0 and an empty message.
 */
class ErrorCommand(payload: String) : ReceiveSBCommand(CommandType.EROR, payload) {
    private val errorCode = getInt(json, "code", 0)
    private val message = getString(json, "message", "")
    val exception = SendbirdException(message, errorCode)
}
