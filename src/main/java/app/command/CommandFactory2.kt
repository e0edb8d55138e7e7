package app.command

import app.auth2.AuthContext
import commands.ReceiveSBCommand
import commands.ErrorCommand
import commands.LoginCommand
import commands.SessionExpiredCommand
import commands.UserEventCommand
import logging.Logger2

/**
 * Parses command payloads into [Command] instances.
 * The first four characters select the command type, the rest is its body.
 */
class CommandFactory2(private val context: AuthContext) : CommandFactory {

    override fun getFactoryId(): String = "auth_command_factory_id"

    override fun parse(payload: String): ReceiveSBCommand? {
        // A payload shorter than four characters gets an empty body and is discarded as an
        // unknown type.
        val type = payload.take(4)
        val body = payload.drop(4)
        // Any exception from a command constructor or parser is logged and turns into a null
        // result.
        try {
            if (type == CommandType.LOGI.name) {
                return LoginCommand.create(context, body)
            } else if (type == CommandType.EXPR.name) {
                return SessionExpiredCommand(body)
            } else if (type == CommandType.EROR.name) {
                return ErrorCommand(body)
            } else if (type == CommandType.USEV.name) {
                return UserEventCommand(context, body)
            } else {
                // Only the type goes to the plain log; the full payload goes to the detail log.
                Logger2.log("Discard a command: $type")
                Logger2.logDetail("Discard a command: $payload")
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
        return null
    }
}
