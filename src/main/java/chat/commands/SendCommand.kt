/*
 * Builds the FILE command for files that are already uploaded, and offers an API path for the same
 * message when a request factory is set. toJson extends the shared base body with file keys.
 * fallback wraps requestFactory, so each read of callback sees the factory set at that moment.
 * buildRequest maps the same fields onto a FileMessageBody for the API call.
 */
package chat.commands

import app.command.CommandType
import app.message.AppleCriticalAlertOptions
import app.message.DisplayMode
import app.message.MentionType
import app.message.request.FileMessageBody
import app.sendbird.util.putAny
import app.sendbird.util.putCollectionIfNotEmpty
import com.google.gson.JsonObject
import com.sendbird.android.internal.message.UploadableFileUrlInfo
import com.sendbird.android.message.MessageMetaArray
import commands.FallbackProvider
import commands.ReceiveSBCommand

/**
 * A FILE socket command for uploaded files: the first file's url, name, type, size and thumbnails at
 * the top level, as a single file message carries them, and every file under "files". The file send
 * queue sets requestFactory when the message may go over the API instead; buildRequest gives that
 * API request.
 */
internal class SendCommand(
    requestId: String,
    nonce: Long,
    channelUrl: String,
    message: String?,
    mentionType: MentionType?,
    mentionedUserIds: List<String>?,
    metaArrayList: List<MessageMetaArray>?,
    pushNotificationOption: DisplayMode?,
    appleCriticalAlertOptions: AppleCriticalAlertOptions?,
    isReplyToChannel: Boolean,
    isPinned: Boolean,
    val fileSize: Int,
    val urlInfo: List<UploadableFileUrlInfo>,
    pollId: Long?,
    customType: String?,
    data: String?,
) : BaseUserMessageRequest(
    type = CommandType.FILE,
    requestId = requestId,
    message = message,
    nonce = nonce,
    channelUrl = channelUrl,
    customType = customType,
    data = data,
    mentionType = mentionType,
    mentionedUserIds = mentionedUserIds,
    pushNotificationOption = pushNotificationOption,
    metaArrayList = metaArrayList,
    appleCriticalAlertOptions = appleCriticalAlertOptions,
    isReplyToChannel = isReplyToChannel,
    isPinned = isPinned,
    pollId = pollId,
) {
    /** Sends the message over the API and gives what the socket would have answered; null: socket only. */
    @Volatile
    var requestFactory: (() -> ReceiveSBCommand)? = null

    override val fallback: FallbackProvider?
        get() = requestFactory?.let { factory -> FallbackProvider { factory() } }

    override fun toJson(): JsonObject {
        return createBaseJson().apply {
            // When urlInfo is empty, no top-level file keys are written, but size still is.
            urlInfo.firstOrNull()?.let { first ->
                addProperty("url", first.fileUrl)
                putAny("name", first.fileName)
                putAny("type", first.fileType)
                putAny("thumbnails", first.thumbnails)
                // require_auth appears only when it is true, so its absence means false.
                if (first.isRequiresAuth) addProperty("require_auth", true)
            }
            // size comes from fileSize, not from any url info, and is written on every path.
            addProperty("size", fileSize)
            // Every file, the first included, is listed here, so the first file's data appears
            // both under files and at the top level.
            putCollectionIfNotEmpty("files", urlInfo.map { it.toJson() })
        }
    }

    /** The command's type, request id, channel and file count, for logs (no message content). */
    fun describe(): String =
        "SendCommand(type=$commandType, requestId=$requestId, channelUrl=$channelUrl, files=${urlInfo.size})"

    /** The same message as an API request, for the fallback path. */
    fun buildRequest(isOpenChannel: Boolean, currentUserId: String?): FileMessageBody {
        // first() throws NoSuchElementException on an empty urlInfo, so this needs at least one
        // file. nonce becomes parentMessageId, and the mention ids are copied into a new mutable
        // list.
        val first = urlInfo.first()
        return FileMessageBody(
            isOpenChannel = isOpenChannel,
            requestId = requestId,
            parentMessageId = nonce,
            channelUrl = channelUrl,
            message = message,
            fileUrl = first.fileUrl,
            fileName = first.fileName,
            fileSize = fileSize,
            fileType = first.fileType,
            customType = customType,
            data = data,
            thumbnails = first.thumbnails,
            requireAuth = first.isRequiresAuth,
            mentionType = mentionType,
            mentionedUserIds = mentionedUserIds?.toMutableList(),
            pushOption = pushNotificationOption,
            metaArrays = metaArrayList,
            appleCriticalAlertOptions = appleCriticalAlertOptions,
            replyToChannel = isReplyToChannel,
            pinMessage = isPinned,
            uploadableFileUrlInfoList = urlInfo,
            pollId = pollId,
            userId = currentUserId,
        )
    }
}
