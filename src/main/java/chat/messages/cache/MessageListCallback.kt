/*
 * A fun interface, so a lambda can be passed; the list is mutable, and both it and the error may
 * be null.
 */
package chat.messages.cache

import app.message.BaseMessage
import com.sendbird.android.exception.SendbirdException

/**
 * Gets one page of the message collection: the messages, or the error that stopped the load.
 */
fun interface MessageListCallback {
    fun onMessagesLoaded(messages: MutableList<BaseMessage>?, e: SendbirdException?)
}
