/*
 * Adapts FileMessageSender for multiple-file create params. The constructor forwards the channel,
 * pending message and both callbacks to FileMessageSender, wrapping the nullable completion
 * handler in Either.FailureResult.
 */
package app.messagesync

import app.groupchannel.BaseChannel
import app.message.AdminMessage2
import app.util.SendResult as Either
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.params.MultipleFilesMessageCreateParams

internal class FileMessageSender2(
    channel: BaseChannel,
    pendingMessage: AdminMessage2,
    fileParams: ((AdminMessage2?, SendbirdException?) -> Unit)?,
    onSendMessageSucceeded: SendCallback,
    onSendMessageFailed: SendCallback
) : FileMessageSender(
    channel,
    pendingMessage,
    Either.FailureResult(fileParams),
    onSendMessageSucceeded,
    onSendMessageFailed
) {
    fun createSendRequest(params: MultipleFilesMessageCreateParams): FileSendQueue.Item {
        // Only the fallback-API flag is taken from params, the third item argument is always null,
        // and completion goes to onFileMessageSent.
        return FileSendQueue.Item(
            this,
            params.useFallbackApi,
            null,
            ::onFileMessageSent
        )
    }
}
