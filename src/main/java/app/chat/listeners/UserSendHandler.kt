/*
 * A fun interface; TextMessageCallback is an alias of it, so both accept the same lambda.
 */
package app.chat.listeners

import app.message.UserMessage
import com.sendbird.android.exception.SendbirdException

/**
 * Gets a sent user message, or the error that stopped the send.
 */
fun interface UserSendHandler {
    fun onSent(message: UserMessage?, e: SendbirdException?)
}
