/*
 * Routes the result of a file send to one of two callbacks. onFileMessageSent handles a sync-token
 * success or a failure and ignores any other result type. In both handled cases it picks a token
 * from the handler based on the pending message's type, then passes the channel and that token to
 * the matching callback.
 */
package app.messagesync

import app.groupchannel.BaseChannel
import app.message.AbstractMessage
import app.message.BaseMessage
import app.message.AdminMessage2
import app.message.FileMessage
import logging.Logger2
import app.util.SendResult
import com.sendbird.android.exception.SendbirdException

abstract class FileMessageSender(
    val channel: BaseChannel,
    val pendingMessage: AbstractMessage,
    private val handler: SendResult<*, *>,
    private val onSendMessageSucceeded: SendCallback,
    private val onSendMessageFailed: SendCallback
) {
    fun onFileMessageSent(result: SendResult<BaseMessage, SendbirdException>, fromFallbackApi: Boolean) {
        Logger2.dev("onFileMessageSent(result: " + result + ", fromFallbackApi: " + fromFallbackApi + ")")
        if (result is SendResult.StringSyncToken) {
            // Stays null when the pending message is neither a FileMessage nor an AdminMessage2.
            var token: Any? = null
            if (pendingMessage is FileMessage) {
                token = handler.getFileToken()
            } else if (pendingMessage is AdminMessage2) {
                token = handler.getAdminToken()
            }
            // Only the success callback receives fromFallbackApi; the failure callback gets the
            // pending message and the error instead.
            onSendMessageSucceeded.onSend(this.channel, result.getToken(), fromFallbackApi, token)
            return
        }
        if (result is SendResult.FailureResult) {
            var token: Any? = null
            if (pendingMessage is FileMessage) {
                token = handler.getFileToken()
            } else if (pendingMessage is AdminMessage2) {
                token = handler.getAdminToken()
            }
            onSendMessageFailed.onSend(
                this.channel, pendingMessage,
                result.getError(), token
            )
            return
        }
    }
}
