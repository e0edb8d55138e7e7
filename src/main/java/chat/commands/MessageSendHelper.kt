/*
 * Turns message create params into outbound commands and can send user and file message bodies
 * through the session's request queue. The file and multiple-files builders copy options from the
 * params and take the request ID, nonce and channel URL from the pending message and its channel.
 * buildUserMessageRequest attaches a FallbackProvider only when params.useFallbackApi is set. That
 * provider calls sendUserMessage, which sends over the request queue and turns a successful reply
 * into a received command, as sendRequest does for file bodies.
 */
package chat.commands

import app.groupchannel.BaseChannel
import app.message.AdminMessage2
import app.message.FileMessage
import app.message.UserMessage
import app.message.request.FileMessageBody as MessageRequest
import app.message.request.UserMessageBody as UserMessageRequest
import app.messagesync.FileSendCommand
import app.messagesync.FileMessageSender2 as MultipleFilesSendCommand
import app.session2.SessionState
import commands.FallbackProvider
import commands.ReceiveSBCommand
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.internal.message.UploadableFileUrlInfo
import com.sendbird.android.params.FileMessageCreateParams
import com.sendbird.android.params.MultipleFilesMessageCreateParams
import com.sendbird.android.params.UserMessageCreateParams
import app.sendbird.util.ApiResult

/**
 * Builds message send commands from create params and sends user and file message requests.
 */
internal object MessageSendHelper {

    /**
     * Returns null only when no file URL is known from either the uploaded info or params.fileUrl.
     * The pending message must be a FileMessage, or the cast throws.
     */
    fun buildFileMessageParams(
        fileMessageSendData: FileSendCommand,
        params: FileMessageCreateParams,
    ): SendCommand? {
        val uploadableFileInfo = fileMessageSendData.uploadableFileInfo
        val uploadedFileInfo = uploadableFileInfo.uploadableFileUrlInfo
        val fileUrl = uploadedFileInfo?.fileUrl ?: params.fileUrl ?: return null
        val channel = fileMessageSendData.channel
        val fileMessage = fileMessageSendData.pendingMessage as FileMessage
        // Uploaded URL info is used as it is. Without it, one is built from the pending message:
        // params.fileUrl "a" with no upload gives info whose URL is "a", with thumbnails null and
        // size, name, type and auth flag copied from the message.
        val fileUrlInfo = uploadableFileInfo.uploadableFileUrlInfo
            ?: UploadableFileUrlInfo(
                fileUrl = fileUrl,
                thumbnails = null,
                isRequiresAuth = fileMessage.isRequireAuth(),
                fileSize = fileMessage.getFileSize(),
                fileName = fileMessage.getFileName(),
                fileType = fileMessage.getMimeType(),
            )

        // urlInfo always holds exactly one entry here, unlike in the multiple-files builder.
        return SendCommand(
            requestId = fileMessage.requestId,
            nonce = fileMessage.parentMessageId,
            channelUrl = channel.url,
            message = params.message,
            mentionType = params.mentionType,
            mentionedUserIds = params.mentionedUserIds,
            metaArrayList = params.metaArrays,
            pushNotificationOption = params.pushNotificationDeliveryOption,
            appleCriticalAlertOptions = params.appleCriticalAlertOptions,
            isReplyToChannel = params.replyToChannel,
            isPinned = params.isPinnedMessage,
            fileSize = fileMessage.getFileSize(),
            urlInfo = listOf(fileUrlInfo),
            pollId = params.pollId,
            customType = params.customType,
            data = params.data,
        )
    }

    /**
     * Requires the pending message to be an AdminMessage2 and at least one file to have uploaded
     * URL info; otherwise the cast or first() throws.
     */
    fun buildMultipleFilesMessageParams(
        multipleFilesMessageSendData: MultipleFilesSendCommand,
        params: MultipleFilesMessageCreateParams,
    ): SendCommand {
        val channel = multipleFilesMessageSendData.channel
        val message = multipleFilesMessageSendData.pendingMessage as AdminMessage2
        // Files without uploaded URL info are dropped, so the list can be shorter than the params
        // list. For example, three files with one not uploaded give two entries, and fileSize is
        // taken from the first remaining one.
        val urlInfoList = params.uploadableFileInfoList
            .mapNotNull { it.uploadableFileUrlInfo }

        // message is always null for a multiple-files command.
        return SendCommand(
            requestId = message.requestId,
            nonce = message.parentMessageId,
            channelUrl = channel.url,
            message = null,
            mentionType = params.mentionType,
            mentionedUserIds = params.mentionedUserIds,
            metaArrayList = params.metaArrays,
            pushNotificationOption = params.pushNotificationDeliveryOption,
            appleCriticalAlertOptions = params.appleCriticalAlertOptions,
            isReplyToChannel = params.replyToChannel,
            isPinned = params.isPinnedMessage,
            fileSize = urlInfoList.first().fileSize,
            urlInfo = urlInfoList,
            pollId = params.pollId,
            customType = params.customType,
            data = params.data,
        )
    }

    /**
     * Builds the request without sending it, with isSilent always false. The fallback captures
     * context, channel, message and params, so a later resend uses the same values.
     */
    fun buildUserMessageRequest(
        context: SessionState,
        channel: BaseChannel,
        pendingMessage: UserMessage,
        params: UserMessageCreateParams,
    ): UserMessageSendRequest {
        val fallback = if (params.useFallbackApi) {
            FallbackProvider { sendWithFallback(context, channel, pendingMessage, params) }
        } else {
            null
        }

        return UserMessageSendRequest(
            requestId = pendingMessage.requestId,
            nonce = params.parentMessageId,
            channelUrl = channel.url,
            message = params.message,
            customType = params.customType,
            data = params.data,
            mentionType = params.mentionType,
            mentionedMessageTemplate = params.mentionedMessageTemplate,
            pushNotificationOption = params.pushNotificationDeliveryOption,
            mentionedUserIds = params.mentionedUserIds,
            metaArrayList = params.metaArrays,
            isSilent = false,
            appleCriticalAlertOptions = params.appleCriticalAlertOptions,
            pollId = params.pollId,
            isReplyToChannel = params.replyToChannel,
            isPinned = params.isPinnedMessage,
            fallback = fallback,
            targetLanguages = params.translationTargetLanguages,
        )
    }

    /**
     * Lets the fallback lambda return sendUserMessage's reply as a ReceiveSBCommand.
     */
    private fun sendWithFallback(
        context: SessionState,
        channel: BaseChannel,
        pendingMessage: UserMessage,
        params: UserMessageCreateParams,
    ): ReceiveSBCommand {
        return sendUserMessage(context, channel, pendingMessage, params)
    }

    /**
     * Sends a file message body keyed by its request ID and takes the result of get(). A failure
     * in send or get becomes a SendbirdException, while an API error's own exception is thrown
     * unwrapped because that throw sits outside the try.
     */
    fun sendRequest(context: SessionState, request: MessageRequest): ReceivedFileMessageCommand {
        val result = try {
            context.requestQueue.send(request, request.requestId).get()
        } catch (e: Exception) {
            throw SendbirdException(e)
        }

        return when (result) {
            is ApiResult.ApiSuccess -> {
                // The reply value is parsed as a FILE command flagged as coming from the fallback
                // API.
                ReceivedFileMessageCommand(result.value.toString(), true)
            }
            is ApiResult.ApiError -> {
                throw result.exception
            }
        }
    }

    /**
     * Same flow as sendRequest, for user messages. It builds the body from the channel type, URL,
     * pending request ID, params and current user ID, and uses that request ID as the queue key
     * too.
     */
    private fun sendUserMessage(
        context: SessionState,
        channel: BaseChannel,
        pendingMessage: UserMessage,
        params: UserMessageCreateParams,
    ): ReceivedUserMessageCommand {
        val result = try {
            context.requestQueue.send(
                UserMessageRequest(
                    isOpenChannel = channel.isOpenChannel,
                    channelUrl = channel.url,
                    requestId = pendingMessage.requestId,
                    params = params,
                    userId = context.currentUserId,
                ),
                pendingMessage.requestId,
            ).get()
        } catch (e: Exception) {
            throw SendbirdException(e)
        }

        return when (result) {
            is ApiResult.ApiSuccess -> {
                ReceivedUserMessageCommand(result.value.toString(), true)
            }
            is ApiResult.ApiError -> {
                throw result.exception
            }
        }
    }
}
