/*
 * Builds the LOGI request body from an optional token and an expiring-session flag.
 */
package commands

import app.command.CommandType
import com.google.gson.JsonObject

/**
 * Asks for a new session key over the open socket. The token is left out when there is none; the
 * expiring flag is written only when set, as the API refresh does.
 */
class LogiCommand(
    private val token: String?,
    private val expiringSession: Boolean,
) : SendSBCommand(CommandType.LOGI) {
    override fun getBody(): JsonObject {
        return JsonObject().apply {
            // An empty token is left out, just like a null one.
            if (!token.isNullOrEmpty()) addProperty("token", token)
            // Only ever written as true. A false flag sends no key.
            if (expiringSession) addProperty("expiring_session", true)
        }
    }
}
