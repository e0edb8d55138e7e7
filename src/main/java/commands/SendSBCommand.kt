/*
 * Base for outgoing commands. Subclasses supply getBody, and payload and toPacket turn that body
 * into the text that is sent, stamped with requestId.
 */
package commands

import com.google.gson.JsonObject
import app.command.Command
import app.command.CommandType
import util.newRequestId
import util.serialize

abstract class SendSBCommand(
    type: CommandType,
    requestId: String? = null
) : Command {
    val commandType: CommandType = type
    abstract fun getBody(): JsonObject

    open val isCancelOnSocketDisconnection = false

    // Without a given id, only ack-required and EROR commands get a generated one.
    val requestId = requestId ?:
        if (commandType.isAckRequired || commandType == CommandType.EROR) newRequestId() else ""

    /**
     * Every type except LOGI needs a session key.
     */
    val isSessionKeyRequired = commandType != CommandType.LOGI
    open val callback: FallbackProvider? = null

    val hasRequestId: Boolean
        get() = requestId.isNotEmpty()

    /**
     * The body with the request id added, serialized.
     */
    val payload: String
        get()= getBody().run {
            // getBody is called afresh on each access, and req_id is added even when requestId is
            // empty.
            addProperty("req_id", requestId)
            serialize(this)
        }

    fun toPacket(): String {
        // For example, a MESG command becomes its type name directly followed by the payload JSON
        // and a newline.
        return "${commandType.name}$payload\n"
    }

    override fun toString(): String {
        return "SendSBCommand(commandType=$commandType, body=${getBody()}, cancelOnSocketDisconnection=$isCancelOnSocketDisconnection, isSessionKeyRequired=$isSessionKeyRequired, requestId='$requestId', payload='$payload')"
    }
}
