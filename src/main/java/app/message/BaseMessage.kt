/*
 * An abstract chat message that both parses and writes its wire JSON and tracks send state,
 * reactions, thread info and polls. The JSON constructor and toJson use the same keys, so
 * serialize, deserialize, clone and copyForResend all round-trip through toJson and the
 * companion's fromJson, which picks the subclass from "type". The local constructor leaves
 * messageId at 0, so equals and hashCode identify the message by its request id until it has a
 * server id. The apply methods change the message in place and report whether they did.
 */
package app.message

import app.channel.sync.ChannelEventProcessor
import app.chat2.SendbirdChat
import app.groupchannel.BaseChannel
import app.groupchannel.ChannelType
import app.scheduled.ScheduledInfo
import app.sendbird.util.getBooleanOrDefault
import app.sendbird.util.getIntOrDefault
import app.sendbird.util.getJsonArray
import app.sendbird.util.getJsonObject
import app.sendbird.util.getLong
import app.sendbird.util.getLongOrDefault
import app.sendbird.util.getString
import app.sendbird.util.getStringOrDefault
import app.serializer.decode
import app.serializer.encode
import app.session2.SessionState
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sendbird.android.message.MessageMetaArray
import com.sendbird.android.user.Sender
import com.sendbird.android.user.User
import message.MessagePayloadFilter
import poll.Poll

/**
 * The common part of every chat message: ids, times, channel, sender, send state and the fields
 * all message kinds carry. A message is either parsed from server (or cached) JSON, or created
 * locally while it is being sent.
 */
abstract class BaseMessage {
    /**
     * Supplies the current user for hasMention and is passed to Sender and User when they are
     * built from JSON.
     */
    val context: SessionState
    val sdkContext: ChannelEventProcessor

    /**
     * The JvmName renames keep the property's generated accessors from clashing on the JVM with
     * the explicit getMessageId below; createdAt, sender, status and sendStatus have the same
     * reason for theirs.
     */
    @get:JvmName("messageIdValue")
    @set:JvmName("messageIdValue")
    var messageId: Long = 0L
    /**
     * For a locally created message this is the key that equals and hashCode use while messageId
     * is 0.
     */
    var requestId: String = ""

    @get:JvmName("createdAtValue")
    @set:JvmName("createdAtValue")
    var createdAt: Long = 0L
    /**
     * Compared with createdAt in the JSON constructor to decide isEdited.
     */
    var updatedAt: Long = 0L
    var channelUrl: String = ""
    var channelType: ChannelType = ChannelType.GROUP

    /**
     * Read through getSender, which subclasses may override; toJson writes this field directly, so
     * an override does not change the serialized sender.
     */
    private var senderValue: Sender? = null
    /**
     * Reached only through getStatus and setStatus; every status alias routes there.
     */
    private var statusValue: SendStatus = SendStatus.NONE

    var customType: String = ""
    var data: String = ""
    /**
     * Private so that text is read through the overridable getMessage; toJson writes this field
     * itself.
     */
    private var messageText: String = ""

    var mentionType: MentionType = MentionType.USERS
    /**
     * Filled from mentionedUsers in the JSON constructor and checked by hasMention; setting either
     * list leaves the other unchanged.
     */
    var mentionedUserIds: List<String> = emptyList()
    var mentionedUsers: List<User> = emptyList()
    var mentionedMessageTemplate: String = ""
    var metaArrays: List<MessageMetaArray> = emptyList()
    /**
     * Raw reaction objects with key, user_ids and updated_at, which applyReactionEvent edits in
     * place.
     */
    var reactions: JsonArray = JsonArray()
    /**
     * applyThreadInfoUpdate compares its "updated_at" with each event.
     */
    var threadInfo: JsonObject? = null
    var parentMessageId: Long = 0L
    var isReplyToChannel: Boolean = false
    var isSilent: Boolean = false
    var isOperatorMessage: Boolean = false
    var isPinned: Boolean = false
    /**
     * -1 by default, which is also what the JSON constructor uses when the key is missing.
     */
    var messageSurvivalSeconds: Int = -1
    var errorCode: Int = 0
    /**
     * Together with the status and errorCode, decides isAutoResendable.
     */
    var autoResendRegistered: Boolean = false
    var notificationStatus: MessageStatus = MessageStatus.NONE
    var appleCriticalAlertOptions: AppleCriticalAlertOptions? = null
    var messageEvents: MessageEvents? = null
    internal var scheduledInfo: ScheduledInfo? = null
    /**
     * Not written by toJson; the JSON constructor recomputes it from the timestamps.
     */
    private var edited: Boolean = false
    /**
     * Not written by toJson, so a clone or a deserialized message starts at 0.
     */
    private var retryCountValue: Int = 0

    /**
     * Values that only live in memory and in the cache's extra columns (e.g. the sender's
     * cached user row); [toJson] does not write them.
     */
    val extraData: MutableMap<String, Any?> = mutableMapOf()

    /**
     * Not written by toJson, so clones and deserialized messages have no poll; applyPoll and vote
     * set it.
     */
    internal open var poll: Poll? = null

    /**
     * Builds a message from a server payload or from its serialized JSON.
     */
    constructor(context: SessionState, channelManager: ChannelEventProcessor, jsonObject: JsonObject) {
        this.context = context
        this.sdkContext = channelManager
        // "msg_id" is the socket name, "message_id" the REST one.
        messageId = jsonObject.getLong("msg_id") ?: jsonObject.getLongOrDefault("message_id", 0L)
        // Like the id, these reads try the short key first and then the long one, matching the
        // pairs toJson writes.
        requestId = jsonObject.getString("req_id") ?: jsonObject.getStringOrDefault("request_id", "")
        createdAt = jsonObject.getLong("ts") ?: jsonObject.getLongOrDefault("created_at", 0L)
        updatedAt = jsonObject.getLongOrDefault("updated_at", 0L)
        channelUrl = jsonObject.getStringOrDefault("channel_url", "")
        channelType = ChannelType.fromValue(jsonObject.getString("channel_type"))
        // With no "user" object there is no sender, so getSender returns null and name falls back
        // to empty.
        senderValue = jsonObject.getJsonObject("user")?.let { Sender(context, it) }
        customType = jsonObject.getStringOrDefault("custom_type", "")
        data = jsonObject.getStringOrDefault("data", "")
        messageText = jsonObject.getStringOrDefault("message", "")
        mentionType = MentionType.fromValue(jsonObject.getString("mention_type"))
        // Entries that are not objects are skipped, and a missing array gives no mentions.
        mentionedUsers = jsonObject.getJsonArray("mentioned_users")
            ?.filter { it.isJsonObject }
            ?.map { User(context, it.asJsonObject) }
            ?: emptyList()
        // The ids follow the parsed users, so only mentions whose user object parsed have an id
        // here.
        mentionedUserIds = mentionedUsers.map { it.userId }
        mentionedMessageTemplate = jsonObject.getStringOrDefault("mentioned_message_template", "")
        // Entries without a "key" are dropped, and only primitive values are kept, as strings; for
        // example {"key":"k","value":["a",{}]} gives k with [a].
        metaArrays = jsonObject.getJsonArray("sorted_metaarray")
            ?.filter { it.isJsonObject }
            ?.mapNotNull { element ->
                val obj = element.asJsonObject
                obj.getString("key")?.let { key ->
                    MessageMetaArray(
                        key,
                        obj.getJsonArray("value")?.filter { it.isJsonPrimitive }?.map { it.asString } ?: emptyList()
                    )
                }
            }
            ?: emptyList()
        reactions = jsonObject.getJsonArray("reactions") ?: JsonArray()
        threadInfo = jsonObject.getJsonObject("thread_info")
        parentMessageId = jsonObject.getLongOrDefault("parent_message_id", 0L)
        isReplyToChannel = jsonObject.getBooleanOrDefault("is_reply_to_channel", false)
        isSilent = jsonObject.getBooleanOrDefault("silent", false)
        isOperatorMessage = jsonObject.getBooleanOrDefault("is_op_msg", false)
        isPinned = jsonObject.getBooleanOrDefault("is_pinned", false)
        messageSurvivalSeconds = jsonObject.getIntOrDefault("message_survival_seconds", -1)
        errorCode = jsonObject.getIntOrDefault("error_code", 0)
        autoResendRegistered = jsonObject.getBooleanOrDefault("auto_resend_registered", false)
        notificationStatus = MessageStatus.fromValue(jsonObject.getString("notification_message_status"))
        appleCriticalAlertOptions = jsonObject.getJsonObject("apple_critical_alert_options")
            ?.let { AppleCriticalAlertOptions.fromJson(it) }
        messageEvents = jsonObject.getJsonObject("message_events")?.let { MessageEvents(it) }
        // Example: createdAt 1000 with updatedAt 0 or 1000 is not edited, while updatedAt 1500 is.
        edited = updatedAt > 0 && updatedAt != createdAt
        // Must run before the status below, because the default status depends on it.
        scheduledInfo = if (ScheduledInfo.hasScheduledMessageId(jsonObject)) {
            ScheduledInfo.fromJson(jsonObject, jsonObject.getString("type"))
        } else {
            null
        }
        // A payload from the server carries no status: it is the delivered message.
        statusValue = jsonObject.getString("sending_status")?.let { SendStatus.fromValue(it) }
            ?: if (scheduledInfo != null) SendStatus.SCHEDULED else SendStatus.SUCCEEDED
    }

    /**
     * Builds a locally created message before the server assigns it an id.
     */
    constructor(
        context: SessionState,
        channelManager: ChannelEventProcessor,
        channel: BaseChannel,
        requestId: String,
        createdAt: Long,
        sender: Sender?,
        status: SendStatus
    ) {
        // messageId stays 0 here, so equals and hashCode identify this message by requestId and
        // channelUrl; every content field keeps its default.
        this.context = context
        this.sdkContext = channelManager
        // The url and the channel type come from the channel object, not from JSON.
        this.channelUrl = channel.url
        this.channelType = channel.channelType
        this.requestId = requestId
        this.createdAt = createdAt
        this.senderValue = sender
        this.statusValue = status
    }

    fun getCreatedAt(): Long = createdAt

    fun getMessageId(): Long = messageId

    /**
     * Returns the [Sender] which represents the message sender.
     */
    open fun getSender(): Sender? = senderValue

    @get:JvmName("senderValue")
    val sender: Sender?
        get() = getSender()

    /**
     * Gets the status of this message.
     */
    open fun getStatus(): SendStatus = statusValue

    /**
     * Every status alias routes here, so an override of setStatus sees all writes.
     */
    open fun setStatus(status: SendStatus) {
        statusValue = status
    }

    /**
     * sendingStatus, sendStatus and status are the same value as getStatus and setStatus; the
     * JvmNames avoid clashes with getStatus, setStatus and setSendStatus.
     */
    @get:JvmName("sendingStatusValue")
    @set:JvmName("sendingStatusValue")
    var sendingStatus: SendStatus
        get() = getStatus()
        set(value) = setStatus(value)

    @get:JvmName("sendStatusValue")
    @set:JvmName("sendStatusValue")
    var sendStatus: SendStatus
        get() = getStatus()
        set(value) = setStatus(value)

    @get:JvmName("statusProperty")
    @set:JvmName("statusProperty")
    var status: SendStatus
        get() = getStatus()
        set(value) = setStatus(value)

    fun setSendStatus(status: SendStatus) = setStatus(status)

    /**
     * Registers (or unregisters) the message for sending again after a reconnection.
     */
    fun setAutoResend(enabled: Boolean) {
        // Only records the flag, which isAutoResendable reads.
        autoResendRegistered = enabled
    }

    @get:JvmName("notificationMessageStatusValue")
    @set:JvmName("notificationMessageStatusValue")
    var notificationMessageStatus: MessageStatus
        get() = notificationStatus
        set(value) {
            notificationStatus = value
        }

    open fun getMessage(): String = messageText

    open fun setMessage(message: String) {
        messageText = message
    }

    /**
     * The sender's nickname, empty without a sender.
     */
    protected val name: String
        get() = getSender()?.nickname ?: ""

    /**
     * Gets a nickname to be displayed.
     */
    open val displayName: String
        get() = name

    /**
     * `true` if this message was updated after it was created.
     */
    open fun isEdited(): Boolean = edited

    /**
     * The kind of the message as a number; 0 for messages of users.
     */
    open fun getMessageType(): Int = 0

    open fun setRetryCount(count: Int) {
        retryCountValue = count
    }

    fun getRetryCount(): Int = retryCountValue

    /**
     * Only pending or failed messages that were registered for auto-resend, and whose failure
     * is one the resender may retry, are resent automatically.
     */
    fun isAutoResendable(): Boolean =
        autoResendRegistered && (getStatus() == SendStatus.PENDING ||
            (getStatus() == SendStatus.FAILED && errorCode in AUTO_RESENDABLE_ERROR_CODES))

    /**
     * `true` when the current user is mentioned: by a channel mention, or by id.
     */
    fun hasMention(): Boolean {
        // A channel mention counts even when no current user id is known.
        if (mentionType == MentionType.CHANNEL) return true
        // Without a current user id, mentions by id cannot match, so the result is false.
        val me = context.currentUserId ?: return false
        // Example: mentionType USERS with ids [a, b] and current user b gives true.
        return mentionedUserIds.contains(me)
    }

    /**
     * Sets the poll when it belongs to this message and is not older than the current one.
     *
     * @return `true` if the message changed.
     */
    internal fun applyPoll(poll: Poll): Boolean {
        // A poll for another message is ignored.
        if (poll.getMessageId() != messageId) return false
        val current = this.poll
        // Only a strictly newer current poll blocks the update, so a poll with the same updatedAt
        // replaces it.
        if (current != null && current.getUpdatedAt() > poll.getUpdatedAt()) return false
        this.poll = poll
        return true
    }

    /**
     * Votes for the [Poll] included in this message: the poll is attached to this message.
     */
    internal open fun vote(poll: Poll): Boolean = applyPoll(poll)

    /**
     * Adds or removes the user of the event on the reaction of the event's key.
     *
     * @return `true` if the message changed.
     */
    fun applyReactionEvent(event: ReactionEvent): Boolean {
        // An event for another message changes nothing.
        if (event.messageId != messageId) return false
        // Finds the reaction object with the event's key; entries that are not objects are
        // ignored.
        val existing = reactions.firstOrNull {
            it.isJsonObject && it.asJsonObject.getString("key") == event.key
        }?.asJsonObject
        // An event older than the reaction's updated_at is dropped; equal times are applied.
        if (existing != null && existing.getLongOrDefault("updated_at", 0L) > event.updatedAt) return false
        // A new key gets a reaction object with an empty user list, appended to reactions before
        // the user is added.
        val reaction = existing ?: JsonObject().also {
            it.addProperty("key", event.key)
            it.add("user_ids", JsonArray())
            reactions.add(it)
        }
        // Covers a reaction object that has no user_ids array.
        val userIds = reaction.getJsonArray("user_ids") ?: JsonArray().also { reaction.add("user_ids", it) }
        // The user's position, or -1; it keeps adds from duplicating and finds the entry to
        // remove.
        val index = userIds.indexOfFirst { it.isJsonPrimitive && it.asString == event.userId }
        // Example: key "like" with users [a]: adding b gives [a, b], adding a again leaves it
        // unchanged, and removing a from [a] empties the list, which drops the reaction below.
        if (event.isAdd) {
            if (index < 0) userIds.add(event.userId)
        } else if (index >= 0) {
            userIds.remove(index)
        }
        // Stamped even when the user list did not change, so later events that are older for this
        // key are rejected.
        reaction.addProperty("updated_at", event.updatedAt)
        // A reaction without users is no reaction any more.
        if (userIds.size() == 0) reactions.remove(reaction)
        // True for every event of this message that was not older, including ones that left the
        // user list as it was.
        return true
    }

    /**
     * Replaces the thread info when the event is for this message and not older than it.
     *
     * @return `true` if the message changed.
     */
    fun applyThreadInfoUpdate(event: ThreadInfoUpdateEvent): Boolean {
        if (event.messageId != messageId) return false
        val current = threadInfo
        // As with reactions, an event with an equal time is applied and only an older one is
        // dropped; a missing thread info is always replaced.
        if (current != null && current.getLongOrDefault("updated_at", 0L) > event.updatedAt) return false
        threadInfo = event.threadInfo
        return true
    }

    /**
     * Drops the parts a message list did not ask for.
     */
    fun applyPayloadFilter(filter: MessagePayloadFilter) {
        // Changes this message itself, so the dropped parts are also missing from any later toJson
        // or clone.
        if (!filter.includeMetaArray) metaArrays = emptyList()
        if (!filter.includeReactions) reactions = JsonArray()
        if (!filter.includeThreadInfo) threadInfo = null
    }

    /**
     * A short text of the message for lists and push previews.
     */
    open fun getSummary(): String = getBaseSummary()

    /**
     * The message text; a subclass that overrides getMessage changes the summary too.
     */
    fun getBaseSummary(): String = getMessage()

    /**
     * A copy built from this message's JSON.
     */
    open fun copy(): BaseMessage? = clone(this)

    /**
     * Encodes toJson through the serializer; deserialize reverses it.
     */
    fun serialize(): ByteArray = encode(toJson())

    /**
     * Serializes again on every read.
     */
    @get:JvmName("serializedDataValue")
    val serializedData: ByteArray
        get() = serialize()

    /**
     * Internal method for creating this object to JSON object; the message constructors read the
     * same keys.
     */
    open fun toJson(): JsonObject = JsonObject().apply {
        // Both id keys are written so that readers of either name find the id; the JSON
        // constructor prefers msg_id.
        addProperty("msg_id", messageId)
        addProperty("message_id", messageId)
        addProperty("req_id", requestId)
        addProperty("request_id", requestId)
        addProperty("ts", createdAt)
        addProperty("created_at", createdAt)
        addProperty("updated_at", updatedAt)
        addProperty("channel_url", channelUrl)
        addProperty("channel_type", channelType.value)
        // Written from the field, not from getSender, and left out when there is no sender.
        senderValue?.let { add("user", it.toJson()) }
        addProperty("custom_type", customType)
        addProperty("data", data)
        addProperty("message", messageText)
        addProperty("mention_type", mentionType.value)
        // Users are written in full; the constructor rebuilds mentionedUserIds from them, so ids
        // set without matching users are lost on a round trip.
        add("mentioned_users", JsonArray().also { array -> mentionedUsers.forEach { array.add(it.toJson()) } })
        addProperty("mentioned_message_template", mentionedMessageTemplate)
        add("sorted_metaarray", JsonArray().also { array -> metaArrays.forEach { array.add(it.toJson()) } })
        add("reactions", reactions)
        threadInfo?.let { add("thread_info", it) }
        addProperty("parent_message_id", parentMessageId)
        addProperty("is_reply_to_channel", isReplyToChannel)
        addProperty("silent", isSilent)
        addProperty("is_op_msg", isOperatorMessage)
        addProperty("is_pinned", isPinned)
        addProperty("message_survival_seconds", messageSurvivalSeconds)
        addProperty("error_code", errorCode)
        addProperty("auto_resend_registered", autoResendRegistered)
        // Written so that a deserialized copy keeps its local status.
        addProperty("sending_status", getStatus().value)
        addProperty("notification_message_status", notificationStatus.value)
        appleCriticalAlertOptions?.let { add("apple_critical_alert_options", it.toJson()) }
        messageEvents?.let { add("message_events", it.toJson()) }
        scheduledInfo?.writeTo(this)
    }

    fun toSummaryString(): String =
        "${this::class.java.simpleName}(messageId=$messageId, requestId='$requestId', createdAt=$createdAt, " +
            "status=${getStatus()}, channelUrl='$channelUrl')"

    fun summarizedToString(): String = toSummaryString()

    override fun toString(): String =
        "BaseMessage(messageId=$messageId, requestId='$requestId', createdAt=$createdAt, updatedAt=$updatedAt, " +
            "channelUrl='$channelUrl', channelType=$channelType, sender=${getSender()?.userId}, " +
            "sendingStatus=${getStatus()}, customType='$customType', data='$data', message='${getMessage()}', " +
            "mentionType=$mentionType, mentionedUserIds=$mentionedUserIds, parentMessageId=$parentMessageId, " +
            "isReplyToChannel=$isReplyToChannel, isSilent=$isSilent, errorCode=$errorCode, " +
            "autoResendRegistered=$autoResendRegistered, poll=$poll)"

    /**
     * Messages are the same message when their ids match; a message not yet sent (id 0) is
     * identified by its request id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseMessage) return false
        // Different ids are never equal, so a message still pending with id 0 is not equal to the
        // delivered one with id 42.
        if (messageId != other.messageId) return false
        // The request id decides only when both ids are 0; for example, unsent messages "r1" and
        // "r2" differ, while two copies of message 42 with different request ids still match.
        if (messageId == 0L && requestId != other.requestId) return false
        // The same id in two different channels is not the same message.
        return channelUrl == other.channelUrl
    }

    override fun hashCode(): Int {
        var result = messageId.hashCode()
        // The request id enters the hash only for id 0, as in equals, so equal messages share a
        // hash.
        result = 31 * result + (if (messageId == 0L) requestId.hashCode() else 0)
        result = 31 * result + channelUrl.hashCode()
        return result
    }

    /**
     * Every factory here ends in fromJson, so each one depends on the chat main instance being
     * available.
     */
    companion object {
        /**
         * Failures that may pass on a retry: connection, network and ack timeout errors.
         */
        private val AUTO_RESENDABLE_ERROR_CODES = setOf(800120, 800180, 800190, 800200, 800210)

        /**
         * Rebuilds a message from its JSON; the "type" field picks the message class.
         */
        fun fromJson(jsonObject: JsonObject): BaseMessage? {
            // The rebuilt message is bound to the current chat main's context and collection
            // manager, not to those of the message it came from.
            val main = SendbirdChat.getChatMainOrThrow(false)
            // Without "type" the result is null; BaseMessage.toJson writes no type, so a clone
            // succeeds only for kinds whose toJson adds one, as AdminMessage2 does.
            val type = jsonObject.getString("type") ?: return null
            return MessageFactory.createMessage2(main.context, main.collectionManager, type, jsonObject)
        }

        /**
         * Rebuilds a message from the bytes [serialize] wrote; null when they don't decode.
         */
        fun deserialize(bytes: ByteArray?): BaseMessage? {
            // Null bytes give null without calling decode.
            val json = bytes?.let { decode(it, true) } ?: return null
            return fromJson(json)
        }

        /**
         * A new instance of the same message, built from its serialized form.
         */
        fun clone(message: BaseMessage): BaseMessage? = deserialize(message.serialize())

        fun duplicate(message: BaseMessage): BaseMessage? = clone(message)

        /**
         * A copy of a message that is about to be given to the app (collection events).
         */
        fun fromMessage(message: BaseMessage): BaseMessage? = clone(message)

        /**
         * A copy of a pending or failed message for sending it again; null for any other status
         * and for message kinds that cannot be sent.
         */
        fun copyForResend(message: BaseMessage): BaseMessage? {
            // Only pending and failed messages qualify; SUCCEEDED or SCHEDULED, for example, give
            // null.
            if (message.getStatus() != SendStatus.PENDING && message.getStatus() != SendStatus.FAILED) return null
            // Only these three kinds are cloned, and any other subclass gives null; the clone
            // keeps the status, because toJson writes it.
            return when (message) {
                is UserMessage, is FileMessage, is AdminMessage2 -> clone(message)
                else -> null
            }
        }

        /**
         * `true` when the message has a sender and it is the given user.
         */
        fun isSentBy(message: BaseMessage?, user: User?): Boolean {
            // A null message, a missing sender or a missing sender id gives false.
            val senderId = message?.getSender()?.userId ?: return false
            // A null user never matches.
            return user != null && senderId == user.userId
        }

        fun belongsTo(message: BaseMessage?, user: User?): Boolean = isSentBy(message, user)
    }
}
