package chat.messages.cache

import app.chat.listeners.FileSendHandler
import app.message.FileMessage
import com.sendbird.android.exception.SendbirdException

/**
 * The file send handler as the chat repository implements it: the sent file message, or the error.
 */
interface FileSendCallback : FileSendHandler {
    fun onFileSent(m: FileMessage?, e: SendbirdException?)

    override fun onSent(message: FileMessage?, e: SendbirdException?) = onFileSent(message, e)
}
