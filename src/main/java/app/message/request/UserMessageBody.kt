package app.message.request

import app.endpoint.ApiEndpoint
import app.command.Request
import app.groupchannel.MessageType
import okhttp3.RequestBody as Payload
import app.message.DisplayMode
import app.message.MentionType
import app.util.UrlUtils
import app.sendbird.util.putAny
import app.sendbird.util.putCollectionIfNotEmpty
import app.sendbird.util.putIf
import app.sendbird.util.putStringIfNotEmpty
import app.util.toRequestBody as serialize
import com.google.gson.JsonObject
import com.sendbird.android.params.UserMessageCreateParams

/**
 * Payload format for a user message
 * {
 *      "message_type": "USER",
 *      "user_id": "user_id",                   // sender's user id, if any
 *      "req_id": "request_id",                 // sent when not empty
 *      "parent_message_id": 1234,              // sent only when positive (reply message)
 *      "message": "text",
 *      "data": "string",
 *      "custom_type": "string",
 *      "mention_type": "users",
 *      "mentioned_message_template": "string",
 *      "mentioned_user_ids": [List],           // only when mention_type is users
 *      "push_option": "suppress",              // sent only when push is suppressed
 *      "sorted_metaarray": [...],
 *      "translations": [...],                  // translation target languages
 *      "apple_critical_alert_options": {...},
 *      "reply_to_channel": true,
 *      "poll_id": 1234,
 *      "pin_message": true
 * }
 */
internal class UserMessageBody(
    private val isOpenChannel: Boolean,
    private val channelUrl: String,
    private val requestId: String,
    val params: UserMessageCreateParams,
    override val userId: String?
) : Request {

    override val url: String = (if (isOpenChannel) {
        ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES.publicUrl()
    } else {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES.publicUrl()
    }).format(
        UrlUtils.encode(channelUrl)
    )

    /**
     * Built once at construction from the values params holds at that moment. getPayload
     * serializes this same object on every call, so later reassignments on params do not change
     * which keys are written.
     */
    private val json: JsonObject = JsonObject().apply {
        addProperty("message_type", MessageType.USER.value)
        putAny("user_id", userId)
        putStringIfNotEmpty("req_id", requestId)
        putIf("parent_message_id", params.parentMessageId) { params.parentMessageId > 0L }
        // Always written. A null message becomes JSON null through Gson's addProperty instead of
        // being skipped.
        addProperty("message", params.message)
        putAny("data", params.data)
        putAny("custom_type", params.customType)
        // mentionType is dereferenced without a null check here, unlike the nullable mention type
        // in FileMessageBody.
        putAny("mention_type", params.mentionType.value)
        putAny("mentioned_message_template", params.mentionedMessageTemplate)

        // Ids are sent only for USERS, and only when the list is non-empty.
        when (params.mentionType) {
            MentionType.USERS -> {
                putCollectionIfNotEmpty("mentioned_user_ids", params.mentionedUserIds)
            }
            else -> {
                // nothing
            }
        }

        // Only SUPPRESS produces a key. Other delivery options send nothing.
        putIf("push_option", "suppress") { params.pushNotificationDeliveryOption == DisplayMode.SUPPRESS }
        putAny("sorted_metaarray", params.metaArrays?.map { it.toJson() })
        putAny("translations", params.translationTargetLanguages)
        putAny("apple_critical_alert_options", params.appleCriticalAlertOptions?.toJson())
        putIf("reply_to_channel", true) { params.replyToChannel }
        putAny("poll_id", params.pollId)
        putIf("pin_message", true) { params.isPinnedMessage }
    }

    fun getSubject(): String {
        return url
    }

    override fun getPayload(): Payload {
        return json.serialize()
    }

    fun getSender(): String? {
        return userId
    }

}
