// Stands in for the chat SDK's public com.sendbird.android.params.BaseMessageCreateParams: the
// options every message create params carries (custom type, data, mentions, meta arrays, push
// option, reply and pin flags, poll, fallback API use).
package com.sendbird.android.params

import app.message.AppleCriticalAlertOptions
import app.message.DisplayMode
import app.message.MentionType
import com.google.gson.annotations.SerializedName
import com.sendbird.android.message.MessageMetaArray

abstract class BaseMessageCreateParams {

    @SerializedName("custom_type")
    var customType: String? = null

    @SerializedName("data")
    var data: String? = null

    @SerializedName("mention_type")
    var mentionType: MentionType = MentionType.USERS

    @SerializedName("mentioned_user_ids")
    var mentionedUserIds: List<String>? = null

    @SerializedName("sorted_metaarray")
    var metaArrays: List<MessageMetaArray>? = null

    @SerializedName("push_option")
    var pushNotificationDeliveryOption: DisplayMode? = null

    @SerializedName("apple_critical_alert_options")
    var appleCriticalAlertOptions: AppleCriticalAlertOptions? = null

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
}
