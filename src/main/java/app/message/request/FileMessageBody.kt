package app.message.request

import app.endpoint.ApiEndpoint
import app.command.Request
import app.groupchannel.MessageType
import okhttp3.RequestBody as Payload
import app.message.AppleCriticalAlertOptions
import app.message.DisplayMode
import app.message.MentionType
import app.util.UrlUtils
import app.sendbird.util.putAny
import app.sendbird.util.putCollectionIfNotEmpty
import app.sendbird.util.putIf
import app.sendbird.util.putStringIfNotEmpty
import app.util.toRequestBody as serialize
import com.google.gson.JsonObject
import com.google.gson.JsonArray
import com.sendbird.android.internal.message.UploadableFileUrlInfo
import com.sendbird.android.message.MessageMetaArray

/**
 * Payload format for a file message
 * {
 *      "message_type": "FILE",
 *      "user_id": "user_id",               // sender's user id, if any
 *      "req_id": "request_id",             // sent when not empty
 *      "parent_message_id": 1234,          // sent only when positive (reply message)
 *      "message": "test",
 *      "url": "file url",                  // file download url. always sent
 *      "file_name": "string",
 *      "file_size": 0,                     // sent only when positive
 *      "file_type": "string",              // file's mime type
 *      "custom_type": "string",
 *      "data": "string",
 *      "thumbnails": [...],
 *      "require_auth": true,               // sent only when auth is required
 *      "mention_type": "users",
 *      "mentioned_user_ids": [List],       // only when mention_type is users
 *      "push_option": "suppress",          // sent only when push is suppressed
 *      "sorted_metaarray": [...],
 *      "apple_critical_alert_options": {...},
 *      "reply_to_channel": true,
 *      "pin_message": true,
 *      "files": [...],                     // uploadable file url infos
 *      "poll_id": 1234
 * }
 */
internal class FileMessageBody(
    private val isOpenChannel: Boolean,
    val requestId: String,
    val parentMessageId: Long,
    private val channelUrl: String,
    private val message: String?,
    private val fileUrl: String,
    private val fileName: String?,
    val fileSize: Int,
    private val fileType: String?,
    private val customType: String?,
    private val data: String?,
    private val thumbnails: JsonArray?,
    val requireAuth: Boolean,
    private val mentionType: MentionType?,
    private val mentionedUserIds: MutableList<String>?,
    val pushOption: DisplayMode?,
    private val metaArrays: List<MessageMetaArray>?,
    private val appleCriticalAlertOptions: AppleCriticalAlertOptions?,
    val replyToChannel: Boolean,
    val pinMessage: Boolean,
    private val uploadableFileUrlInfoList: List<UploadableFileUrlInfo>,
    private val pollId: Long?,
    override val userId: String?
) : Request {

    /**
     * Resolved once at construction. The channel kind picks the open- or group-channel messages
     * endpoint, and the channel url is encoded before it is substituted into the endpoint
     * template.
     */
    override val url: String = (if (isOpenChannel) {
        ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES.publicUrl()
    } else {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES.publicUrl()
    }).format(
        UrlUtils.encode(channelUrl)
    )

    fun getSubject(): String {
        return url
    }

    /**
     * A new JsonObject is built on each call. Optional keys are guarded so defaults are left out:
     * non-positive ids and sizes, false flags and empty lists.
     */
    override fun getPayload(): Payload {
        val json = JsonObject().apply {
            addProperty("message_type", MessageType.FILE.value)
            putAny("user_id", userId)
            putStringIfNotEmpty("req_id", requestId)
            // A parent id of 0 or less is treated as "not a reply" and the key is omitted.
            putIf("parent_message_id", parentMessageId) { parentMessageId > 0L }
            putAny("message", message)
            // Written unconditionally with addProperty, unlike the optional keys around it.
            addProperty("url", fileUrl)
            putAny("file_name", fileName)
            // A size of 0 or less is left out rather than sent as 0.
            putIf("file_size", fileSize) { fileSize > 0 }
            putAny("file_type", fileType)
            putAny("custom_type", customType)
            putAny("data", data)
            putAny("thumbnails", thumbnails)
            // Only true is ever sent. A false requireAuth is expressed by the key being absent.
            putIf("require_auth", true) { requireAuth }
            putAny("mention_type", mentionType?.value)
            // Mentioned ids are attached only for the USERS mention type. Ids given with any other
            // type, or a null type, are dropped.
            if (mentionType == MentionType.USERS) {
                putCollectionIfNotEmpty("mentioned_user_ids", mentionedUserIds)
            }
            // Only SUPPRESS produces a key. Any other option, or null, sends nothing.
            putIf("push_option", "suppress") { pushOption == DisplayMode.SUPPRESS }
            putAny("sorted_metaarray", metaArrays?.map { it.toJson() })
            putAny("apple_critical_alert_options", appleCriticalAlertOptions?.toJson())
            putIf("reply_to_channel", true) { replyToChannel }
            putIf("pin_message", true) { pinMessage }
            // An empty upload list produces no "files" key at all.
            putCollectionIfNotEmpty("files", uploadableFileUrlInfoList.map { it.toJson() })
            putAny("poll_id", pollId)
        }

        return json.serialize()
    }

    fun getSender(): String? {
        return userId
    }

}
