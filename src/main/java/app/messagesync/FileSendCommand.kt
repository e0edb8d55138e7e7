package app.messagesync

import app.chat.listeners.FileSendHandler
import app.groupchannel.BaseChannel
import app.message.FileMessage
import app.util.SendResult
import chat.commands.MessageSendHelper
import com.sendbird.android.message.UploadableFileInfo
import com.sendbird.android.params.FileMessageCreateParams

/**
 * Wraps a pending file message and its upload info; the caller's file send handler is stored as
 * the first side of the handler pair.
 */
internal class FileSendCommand(
    channel: BaseChannel,
    pendingMessage: FileMessage,
    val uploadableFileInfo: UploadableFileInfo,
    syncToken: FileSendHandler?,
    onSendMessageSucceeded: SendCallback,
    onSendMessageFailed: SendCallback,
) : FileMessageSender(
    channel = channel,
    pendingMessage = pendingMessage,
    handler = SendResult.StringSyncToken(syncToken),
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
