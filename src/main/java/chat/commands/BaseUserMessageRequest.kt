/*
 * Holds the fields that every user-message socket command shares and turns them into its JSON
 * body. getBody calls the subclass's toJson, which starts from createBaseJson and adds its own
 * keys. callback is read through the subclass's fallback, so a subclass that returns null there
 * offers no API path for the message.
 */
package chat.commands

import app.command.CommandType
import app.message.AppleCriticalAlertOptions
import app.message.DisplayMode
import app.message.MentionType
import app.sendbird.util.putAny
import app.sendbird.util.putCollectionIfNotEmpty
import app.sendbird.util.putIf
import com.google.gson.JsonObject
import com.sendbird.android.message.MessageMetaArray
import commands.FallbackProvider
import commands.SendSBCommand

/**
 * The fields a MESG or FILE socket command shares, and the JSON they make; each command adds its own
 * keys to createBaseJson() in toJson(). The fallback, when given, sends the same message over the API.
 */
internal abstract class BaseUserMessageRequest(
    type: CommandType,
    requestId: String?,
    val message: String?,
    /** The parent message id; 0 or less when the message replies to none. */
    val nonce: Long,
    val channelUrl: String,
    val customType: String?,
    val data: String?,
    val mentionType: MentionType?,
    val mentionedUserIds: List<String>?,
    val pushNotificationOption: DisplayMode?,
    val metaArrayList: List<MessageMetaArray>?,
    val appleCriticalAlertOptions: AppleCriticalAlertOptions?,
    val isReplyToChannel: Boolean,
    val isPinned: Boolean,
    val pollId: Long?,
) : SendSBCommand(type, requestId) {

    /**
     * Null when the message has no API path; it is read afresh every time callback is read.
     */
    abstract val fallback: FallbackProvider?

    override val callback: FallbackProvider?
        get() = fallback

    abstract fun toJson(): JsonObject

    override fun getBody(): JsonObject = toJson()

    /**
     * Optional keys are left out at their defaults: a parent id of 0 or less, false flags, empty
     * mention lists, and any push option but SUPPRESS. Mentioned ids go only with the USERS type.
     */
    protected fun createBaseJson(): JsonObject = JsonObject().apply {
        // The only key added directly and unconditionally, so channel_url is in every body.
        addProperty("channel_url", channelUrl)
        putAny("message", message)
        putAny("data", data)
        putAny("custom_type", customType)
        // nonce holds the parent id: 0 leaves the key out, and 42 sends parent_message_id 42.
        putIf("parent_message_id", nonce) { nonce > 0L }
        putAny("mention_type", mentionType?.value)
        // With any other mention type, or none, the ids are not sent even when they are given.
        if (mentionType == MentionType.USERS) {
            putCollectionIfNotEmpty("mentioned_user_ids", mentionedUserIds)
        }
        putIf("push_option", "suppress") { pushNotificationOption == DisplayMode.SUPPRESS }
        // Meta arrays keep their list order, and each is serialized by its own toJson.
        putAny("sorted_metaarray", metaArrayList?.map { it.toJson() })
        putAny("apple_critical_alert_options", appleCriticalAlertOptions?.toJson())
        putIf("reply_to_channel", true) { isReplyToChannel }
        putIf("pin_message", true) { isPinned }
        putAny("poll_id", pollId)
    }
}
