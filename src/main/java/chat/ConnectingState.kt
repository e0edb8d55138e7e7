/*
 * Classifies a READ frame by its JSON fields, true only when a request id is present.
 */
package chat

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.sendbird.util.getString

/**
 * Tells the two kinds of READ frame apart. READ is acknowledged: the answer to this client's own
 * READ request carries the request's id (req_id, or request_id as ReceiveSBCommand also reads it)
 * and becomes a read receipt; a READ without one is the server telling that a member of a channel
 * has read it.
 */
internal object ConnectingState {
    fun isReadReceipt(fields: String): Boolean {
        // JSON that parses but is not an object, such as an array, gives false; an empty id counts
        // as absent.
        val json = JsonParser.parseString(fields) as? JsonObject ?: return false
        return !json.getString("req_id").isNullOrEmpty() || !json.getString("request_id").isNullOrEmpty()
    }
}
