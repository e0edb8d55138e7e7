/*
 * Base of the data and progress send handlers; a lambda can implement it directly.
 */
package app.chat.listeners

import app.message.FileMessage
import com.sendbird.android.exception.SendbirdException

/**
 * Gets a sent file message, or the error that stopped the send.
 */
fun interface FileSendHandler {
    fun onSent(message: FileMessage?, e: SendbirdException?)
}
