package app.messagesync

import app.chat.listeners.FileParams
import app.groupchannel.BaseChannel
import app.message.AdminMessage2
import app.sendbird.util.Either
import com.sendbird.android.params.MultipleFilesMessageCreateParams

class FileMessageSender2(
    channel: BaseChannel,
    pendingMessage: AdminMessage2,
    fileParams: FileParams?,
    onSendMessageSucceeded: Ka.r_2,
    onSendMessageFailed: Ka.r_2
) : FileMessageSender(
    channel,
    pendingMessage,
    Either.FailureResult(fileParams),
    onSendMessageSucceeded,
    onSendMessageFailed
) {
    /**
     * This sender is wrapped as the queue item. The fallback flag comes from params, and
     * onFileMessageSent handles completion.
     */
    fun createSendRequest(params: MultipleFilesMessageCreateParams): FileSendQueue.QueueItem {
        return FileSendQueue.QueueItem(
            this,
            params.useFallbackApi,
            null,
            ::onFileMessageSent
        )
    }
}
