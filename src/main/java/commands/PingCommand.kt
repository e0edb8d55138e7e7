/*
 * Builds the ping body sent to keep the socket alive.
 */
package commands

import app.command.CommandType
import com.google.gson.JsonObject

/**
 * The keep-alive frame; it tells the server the time it was made and whether the app is in the
 * foreground.
 */
class PingCommand(private val isActive: Boolean) : SendSBCommand(CommandType.PING) {
    override fun getBody(): JsonObject {
        return JsonObject().apply {
            // Current epoch milliseconds, so each ping carries a new id.
            addProperty("id", System.currentTimeMillis())
            // Sent as the number 1 or 0, not as a boolean.
            addProperty("active", if (isActive) 1 else 0)
        }
    }
}
