/*
 * Turns a LOGI response into either a Success holding a SessionUser or a Failure holding a
 * SendbirdException. Factory.create parses the payload to pick the case. An error flag wins, then
 * a missing user_id. Otherwise a Success is built, and any exception thrown while building it
 * becomes a Failure.
 */
package commands

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sendbird.android.exception.SendbirdException
import app.auth2.AuthContext
import app.auth2.SessionUser
import logging.LogCategory
import logging.Logger2
import app.command.CommandType
import app.sendbird.util.getBooleanOrDefault
import app.sendbird.util.getIntOrDefault
import app.sendbird.util.getStringOrDefault

sealed class LoginCommand(
    payload: String
) : ReceiveSBCommand(CommandType.LOGI, payload = payload) {
    class Success(
        context: AuthContext,
        payload: String
    ): LoginCommand(payload) {
        /**
         * Built eagerly during construction, so an exception from SessionUser escapes the
         * constructor and is caught in create.
         */
        val session = SessionUser(context, json)
        /**
         * These getters read from session on each access rather than holding their own values.
         */
        val sessionKey get() = session.key
        val cacheStore get() = session.settings
        val user get() = session.logConfig
    }

    class Failure(val exception: SendbirdException, payload: String) : LoginCommand(payload)

    companion object Factory {
        fun create(context: AuthContext, payload: String): LoginCommand {

            // An unparsable payload becomes an empty object, which has no error flag and no
            // user_id, so it ends in the missing user_id Failure.
            val noError = try {
                JsonParser.parseString(payload).asJsonObject
            } catch (e: Exception) {
                JsonObject()
            }

            Logger2.i(LogCategory.CONNECTION, "LOGI RECEIVED: ")

            return when {
                noError.getBooleanOrDefault("error", false) -> {
                    val message = noError.getStringOrDefault("message", "")
                    val errorCode = noError.getIntOrDefault("code", 0)
                    Failure(exception = SendbirdException(message, errorCode), payload)
                }
                !noError.has("user_id") -> {
                    Logger2.i(
                        LogCategory.CONNECTION,
                        "No user_id in the LOGI response",
                    )
                    Failure(exception = SendbirdException("No user_id in the LOGI response"), payload)
                }
                else -> {
                    try {
                        Success(context, payload)
                    } catch (e: Exception) {
                        Failure(exception = SendbirdException(e), payload)
                    }
                }
            }
        }
    }
}
