/*
 * Builds the MESG send command for a user message. Most fields go to BaseUserMessageRequest, while
 * the target languages, the silent flag and the mentioned-message template are kept here and added
 * when the body is serialized. The fallback provider is whatever the caller passes;
 * MessageSendHelper passes one only when the params ask for the fallback API.
 */
package chat.commands

import app.command.CommandType
import app.message.AppleCriticalAlertOptions
import app.message.DisplayMode
import app.message.MentionType
import com.google.gson.JsonObject
import com.sendbird.android.message.MessageMetaArray
import commands.FallbackProvider
import app.sendbird.util.JsonUtils

internal class UserMessageSendRequest(
    requestId: String?,
    nonce: Long,
    channelUrl: String,
    message: String,
    data: String?,
    customType: String?,
    mentionType: MentionType?,
    private val mentionedMessageTemplate: String?,
    mentionedUserIds: List<String>?,
    pushNotificationOption: DisplayMode?,
    metaArrayList: List<MessageMetaArray>?,
    private val targetLanguages: List<String>?,
    val isSilent: Boolean,
    appleCriticalAlertOptions: AppleCriticalAlertOptions?,
    pollId: Long?,
    isReplyToChannel: Boolean,
    isPinned: Boolean,
    override val fallback: FallbackProvider?,
) : BaseUserMessageRequest(
    type = CommandType.MESG,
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
    /**
     * Extends createBaseJson() instead of building a new object, so the body holds every base
     * field plus "target_langs", "silent" and "mentioned_message_template" as JsonUtils writes
     * them. MessageSendHelper always passes isSilent as false.
     */
    override fun toJson(): JsonObject {
        return createBaseJson().apply {
            JsonUtils.putAny(this, "target_langs", targetLanguages)
            JsonUtils.addIfActive(this, "silent", isSilent) { isSilent }
            JsonUtils.putAny(this, "mentioned_message_template", mentionedMessageTemplate)
        }
    }
}
