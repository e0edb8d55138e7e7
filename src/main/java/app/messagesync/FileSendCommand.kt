package app.messagesync

import app.chat.listeners.SyncToken
import app.groupchannel.BaseChannel
import app.message.FileMessage
import app.result.SendResult
import chat.commands.MessageSendHelper
import com.sendbird.android.message.UploadableFileInfo
import com.sendbird.android.params.FileMessageCreateParams

/**
 * Wraps a pending file message and its upload info; the sync token is stored as the initial send
 * result.
 */
internal class FileSendCommand(
    channel: BaseChannel,
    pendingMessage: FileMessage,
    val uploadableFileInfo: UploadableFileInfo,
    syncToken: SyncToken?,
    onSendMessageSucceeded: SendCallback,
    onSendMessageFailed: SendCallback,
) : FileMessageSender(
    channel = channel,
    pendingMessage = pendingMessage,
    sendResult = SendResult.StringSyncToken(syncToken),
    onSendMessageSucceeded = onSendMessageSucceeded,
    onSendMessageFailed = onSendMessageFailed
) {
    /**
     * The item is ready at once because its command is built here; results go to
     * onFileMessageSent.
     */
    fun createItem(params: FileMessageCreateParams): FileSendQueue.Item {
        return FileSendQueue.Item(
            sendFileMessageData = this,
            useFallbackApi = (params.useFallbackApi),
            command = MessageSendHelper.buildFileMessageParams(this, params),
            handler = ::onFileMessageSent
        )
    }
}
