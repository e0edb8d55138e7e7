/*
 * Base for commands read from the socket. It parses the payload once into json, and the derived
 * fields and subclasses read from that object. assignRequestId may later rewrite json, payload and
 * requestId, so values read before it runs still see the old req_id.
 */
package commands

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.auth2.GsonHolder
import logging.Logger2
import app.command.Command
import app.command.CommandType
import app.command.CommandType.*
import app.sendbird.util.getString
import app.sendbird.util.getStringOrDefault

abstract class ReceiveSBCommand(
    type: CommandType,
    payload: String,
    val fromFallbackApi: Boolean = false
) : Command {
    val commandType: CommandType = type
    var payload = payload
        private set
    /**
     * A payload that is not a JSON object leaves json empty, so lookups find no fields.
     */
    val json = try {
        JsonParser.parseString(payload).asJsonObject
    } catch (e: Exception) {
        JsonObject()
    }
    var requestId = json.getString("req_id")
        private set
    val requestIdInPayload: String
        get() = json.getStringOrDefault("request_id", "")
    val uniqueId: String?
        get() = json.getString("unique_id")

    /**
     * The when lists every CommandType without an else, so adding a type fails to compile until it
     * is placed in one of these groups.
     */
    open val isMessageCommand: Boolean
        get() = when (commandType) {
            MESG, FILE, ADMM, BRDM, MEDI, AEDI, FEDI, MRCT, READ, DLVR, SYEV, DELM, MTHD, PEDI, VOTE -> true
            LOGI, MCNT, USEV, EROR, ENTR, EXIT, MACK, TPST, TPEN, PING, PONG, EXPR, UNRD -> false
        }

    fun assignRequestId() {
        Logger2.e("command: [${commandType}], ackRequired: ${commandType.isAckRequired}, req_id: $requestId, request_id: $requestIdInPayload")
        if (requestId.isNullOrEmpty()) {
            // Without req_id, an ack-required command takes request_id as its req_id.
            if (commandType.isAckRequired && requestIdInPayload.isNotEmpty()) {
                json.addProperty("req_id", requestIdInPayload)
                // The payload text is re-serialized from json so that it carries the added req_id
                // too.
                payload = GsonHolder.gson.toJson(json)
                requestId = requestIdInPayload
            }
        }
    }

    override fun toString(): String {
        return "ReceiveSBCommand(commandType=$commandType, payload='$payload', fromFallbackApi=$fromFallbackApi, requestId=$requestId, requestIdInPayload='$requestIdInPayload', unreadCountCommand=$unreadCountCommand)"
    }

    /**
     * Set only when the payload has unread_cnt, and the wrapper holds this same json object.
     */
    val unreadCountCommand =
        if (json.has("unread_cnt")) ReceiveUnreadCountCommand(json) else null
}
