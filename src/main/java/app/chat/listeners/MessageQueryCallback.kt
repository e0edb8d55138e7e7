/*
 * A fun interface, so a lambda can be passed; check e before reading messages.
 */
package app.chat.listeners

import app.message.BaseMessage
import com.sendbird.android.exception.SendbirdException

/**
 * Gets one page of a message query on the main thread: the messages, or the error.
 */
fun interface MessageQueryCallback {
    fun onResult(messages: List<BaseMessage>?, e: SendbirdException?)
}
