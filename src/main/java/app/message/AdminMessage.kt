package app.message

import app.channel.sync.ChannelEventProcessor
import app.groupchannel.MessageType
import app.session2.SessionState
import com.google.gson.JsonObject
import com.sendbird.android.params.BaseMessageCreateParams
import com.sendbird.android.user.Sender

/**
 * A class that contains information about an admin message.
 */
class AdminMessage internal constructor(
    context: SessionState,
    channelManager: ChannelEventProcessor,
    jsonObject: JsonObject
) : AbstractMessage(context, channelManager, jsonObject) {
    /**
     * Never assigned in this class, so getSender returns null unless a subclass changes it.
     */
    private var adminSender: Sender? = null
    private var edited: Boolean = false

    /**
     * Returns the [Sender] which represents the message sender.
     *
     * @return The [Sender] of this message.
     */
    override fun getSender(): Sender? {
        return adminSender
    }

    /**
     * Gets a nickname to be displayed.
     *
     * @return Nickname to be displayed.
     * @see BaseMessage.getSender
     */
    override val displayName: String
        get() = ""

    /**
     * `true` if this message was updated.
     *
     * @return `true` if it was updated, otherwise `false`.
     */
    override fun isEdited(): Boolean {
        return edited
    }

    /**
     * Gets the status of this message.
     *
     * @return status of message.
     * @see SendStatus
     * AdminMessages are always treated as sent successfully
     */
    override fun getStatus(): SendStatus {
        // Fixed result; together with the no-op setStatus, no send state change ever shows on an
        // admin message.
        return SendStatus.SUCCEEDED
    }

    /**
     * Ignored on purpose so the status stays SUCCEEDED.
     */
    override fun setStatus(status: SendStatus) {
        // no-op
    }

    /**
     * -1 is returned for every admin message, whatever the payload holds.
     */
    override fun getMessageType(): Int {
        return -1
    }

    /**
     * @see Object.toString
     */
    override fun toString(): String {
        return """
            ${super.toString()}
            AdminMessage{}
        """.trimIndent()
    }

    /**
     * Sets a retrying count of this message.
     *
     * @param count A retrying count of this message.
     */
    override fun setRetryCount(count: Int) {
        // no-op
    }

    /**
     * Admin messages have no creation params, so this is always null.
     */
    val createParams: BaseMessageCreateParams?
        get() = null

    /**
     * Internal method for creating this object to JSON object.
     *
     * @return JSONObject representation of this object.
     */
    override fun toJson(): JsonObject {
        return super.toJson().apply {
            addProperty("type", MessageType.ADMIN.value)
        }
    }
}
