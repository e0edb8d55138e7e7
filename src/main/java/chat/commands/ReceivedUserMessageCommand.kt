package chat.commands

import app.command.CommandType

/**
 * A MESG (user message) command; fromFallbackApi is false unless set by the sender.
 */
internal class ReceivedUserMessageCommand(
    payload: String,
    fromFallbackApi: Boolean = false,
): ReceivedMessageCommand(
    type = CommandType.MESG,
    payload = payload,
    fromFallbackApi = fromFallbackApi,
)
