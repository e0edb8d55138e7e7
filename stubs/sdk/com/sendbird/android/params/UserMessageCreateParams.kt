// Stands in for the chat SDK's public com.sendbird.android.params.UserMessageCreateParams: what a text
// message is sent with, the text plus the options the send path reads. Gson writes it with a pending
// message and reads it back.
package com.sendbird.android.params

import app.message.AppleCriticalAlertOptions
import app.message.DisplayMode
import app.message.MentionType
import com.google.gson.annotations.SerializedName
import com.sendbird.android.message.MessageMetaArray

/**
 * This class stands alone here, while the SDK's UserMessageCreateParams extends
 * BaseMessageCreateParams, so it cannot be passed where that base type is asked for.
 */
class UserMessageCreateParams() {

    @SerializedName("message")
    var message: String = ""

    @SerializedName("custom_type")
    var customType: String? = null

    @SerializedName("data")
    var data: String? = null

    @SerializedName("mention_type")
    var mentionType: MentionType = MentionType.USERS

    @SerializedName("mentioned_user_ids")
    var mentionedUserIds: List<String>? = null

    @SerializedName("mentioned_message_template")
    var mentionedMessageTemplate: String? = null

    @SerializedName("sorted_metaarray")
    var metaArrays: List<MessageMetaArray>? = null

    @SerializedName("push_option")
    var pushNotificationDeliveryOption: DisplayMode? = null

    @SerializedName("apple_critical_alert_options")
    var appleCriticalAlertOptions: AppleCriticalAlertOptions? = null

    @SerializedName("translations")
    var translationTargetLanguages: List<String>? = null

    @SerializedName("poll_id")
    var pollId: Long? = null

    /** The message this one replies to; 0 when it replies to none. */
    @SerializedName("parent_message_id")
    var parentMessageId: Long = 0L

    @SerializedName("reply_to_channel")
    var replyToChannel: Boolean = false

    @SerializedName("pin_message")
    var isPinnedMessage: Boolean = false

    @SerializedName("use_fallback_api")
    var useFallbackApi: Boolean = true

    constructor(message: String) : this() {
        this.message = message
    }

    /** A copy whose later changes do not reach this one (the lists are copied too). */
    fun copy(): UserMessageCreateParams = UserMessageCreateParams(message).also {
        it.customType = customType
        it.data = data
        it.mentionType = mentionType
        it.mentionedUserIds = mentionedUserIds?.toList()
        it.mentionedMessageTemplate = mentionedMessageTemplate
        it.metaArrays = metaArrays?.toList()
        it.pushNotificationDeliveryOption = pushNotificationDeliveryOption
        it.appleCriticalAlertOptions = appleCriticalAlertOptions
        it.translationTargetLanguages = translationTargetLanguages?.toList()
        it.pollId = pollId
        it.parentMessageId = parentMessageId
        it.replyToChannel = replyToChannel
        it.isPinnedMessage = isPinnedMessage
        it.useFallbackApi = useFallbackApi
    }

    override fun toString(): String =
        "UserMessageCreateParams(message=$message, customType=$customType, data=$data, mentionType=$mentionType, " +
            "parentMessageId=$parentMessageId)"
}
