/*
 * Holds the state that open, group and feed channels share: URL, name, creation time, cover, data,
 * freeze and ephemeral flags, metadata and pinned messages. It moves that state between server
 * JSON, the live object and bytes. updateFromJson reads the keys that toJson writes, and the
 * companion serializer uses toJson to save a channel as bytes. Going back, the serializer rebuilds
 * the right subclass through the collection manager, using the "channel_type" key. Sending hands
 * copies of the caller's params to CachingJobs, and sendMessageAndWait blocks on a latch until the
 * manager's callback fires. Feed channels throw SendbirdNotSupportedException from the getters and
 * operations that call assertSupported.
 */
package app.groupchannel

import app.channel.sync.ChannelEventProcessor
import app.channel.sync.MutedInfoResult
import app.chat.listeners.FileSendDataHandler
import app.chat.listeners.FileSendHandler
import app.chat.listeners.FileSendProgressHandler
import app.chat.listeners.UserSendHandler
import app.chat.mute.MuteUserRequest
import app.chat2.SendbirdChat
import app.core.common.CachedMetaData
import app.core.common.HandlerAdapters
import app.core.common.HashUtils
import app.core.common.MainThreadDispatcher
import logging.Logger2 as Logger
import app.message.BaseMessage
import app.message.FileMessage
import app.message.MessageFactory
import app.message.AdminMessage2 as MultipleFilesMessage
import app.message.UserMessage
import app.messagesync.CachingJobs
import app.query.MessageQuery
import params.PreviousMessageListQueryParams
import app.serialization.ByteSerializer
import app.session2.SessionState
import app.sendbird.util.JsonUtils
import app.sendbird.util.ApiResult as Response
import app.core.common.Timestamps
import com.google.gson.JsonObject
import com.sendbird.android.channel.Role
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdNotSupportedException
import com.sendbird.android.params.FileMessageCreateParams
import com.sendbird.android.params.UserMessageCreateParams
import com.sendbird.android.user.User
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import kotlin.jvm.internal.Ref

abstract class BaseChannel(
    val context: SessionState,
    private val messageManager: CachingJobs,
    val channelManager: ChannelEventProcessor,
    channelJson: JsonObject
) {
    /**
     * Backing value for createdAt; the createdAt setter runs every value written through it
     * through Timestamps.normalize, and the initial zero is normalized the same way.
     */
    var createdAtValue: Long = Timestamps.normalize(0L)
    var lastMessageTs: Long? = null
    open var url: String = ""
    open var name: String = ""
    /**
     * Reading this on a feed channel throws; the private setter means only updateFromJson changes
     * it, defaulting to "" when "cover_url" is missing.
     */
    var coverUrl: String = ""
        get() {
            assertSupported()
            return field
        }
        private set
    /**
     * Same access rule as coverUrl: throws on feed channels, and only updateFromJson writes it,
     * from the "data" key.
     */
    var dataField: String = ""
        get() {
            assertSupported()
            return field
        }
        private set
    /**
     * Throws when read on a feed channel; updateFromJson sets it from "freeze", defaulting to
     * false.
     */
    var isFrozen: Boolean = false
        get() {
            assertSupported()
            return field
        }
    /**
     * Throws when read on a feed channel; only updateFromJson writes it, from "is_ephemeral".
     */
    var isEphemeral: Boolean = false
        get() {
            assertSupported()
            return field
        }
        private set
    open var isDirty: Boolean = false
    /**
     * Timestamp of the last operators update accepted by updateOperators; any later ts must be
     * strictly greater.
     */
    private var operatorsUpdatedAt: Long = 0
    /**
     * Advances only when updatePinnedMessage is given a ts, so untimestamped JSON updates never
     * move it.
     */
    private var pinnedUpdatedAt: Long = 0
    /**
     * Written to JSON only when positive; updateFromJson changes it only when the key is present.
     */
    var messageCollectionLastAccessedAt: Long = 0

    // The channel's row id in the local cache table, once it is stored there.
    var rowId: Long? = null
        private set

    fun updateRowId(rowId: Long) {
        this.rowId = rowId
    }

    /**
     * Rebuilt by updatePinnedMessage from "latest_pinned_message", and null when that key is
     * absent; throws when read on a feed channel.
     */
    open var pinnedMessage: BaseMessage? = null
        get() {
            assertSupported()
            return field
        }

    /**
     * The getter is synchronized on the channel, like updatePinnedMessage, so a read never
     * interleaves with an update of the list.
     */
    open var pinnedMessageIds: List<Long> = emptyList()
        @Synchronized get() {
            assertSupported()
            return field
        }
        protected set
    private val cachedMetaData = CachedMetaData()

    /**
     * updateFromJson routes name through this open setter, so a subclass override sees every JSON
     * update.
     */
    protected open fun setNameInternal(name: String) {
        this.name = name
    }

    protected open fun setUrlInternal(url: String) {
        this.url = url
    }

    val isFeedChannel: Boolean
        get() = this is FeedChannel

    val isGroupChannel: Boolean
        get() = this is GroupChannel

    val isOpenChannel: Boolean
        get() = this is OpenChannel

    /**
     * The order matters: isFeedChannel is tested before isEphemeral, whose getter would throw on a
     * feed. Feed gives true, a non-ephemeral group gives true, an ephemeral group or any open
     * channel gives false.
     */
    val shouldSync: Boolean
        get() = isGroupOrFeed && (isFeedChannel || !isEphemeral)

    val isGroupOrFeed: Boolean
        get() = isGroupChannel || isFeedChannel

    // Local caching applies only to cacheable group channels while the session has it enabled
    val isLocalCacheEnabled: Boolean
        get() = this is GroupChannel && this.isCacheSupported && context.initParams.localCacheConfig.isEnabled

    // The name the sync and cache code use: whether this channel's messages are kept in the cache.
    val isSyncable: Boolean
        get() = isLocalCacheEnabled

    // Whether the channel's messages may be kept in the local cache; only group channels say yes.
    open fun isMessageCacheSupported(): Boolean = false

    /**
     * Base default; every channel reports NONE unless a subclass overrides it.
     */
    open val currentUserRole: Role
        get() = Role.NONE

    /**
     * Serializes this channel into the given JSON object.
     *
     * @return the JSON object holding the channel data
     */
    open fun toJson(obj: JsonObject = JsonObject()): JsonObject = obj.apply {
        addProperty("channel_url", url)
        addProperty("name", name)
        // Stored in milliseconds but written in seconds; integer division drops the rest, so 1500
        // ms is written as 1 and updateFromJson reads it back as 1000 before normalizing.
        addProperty("created_at", createdAt / 1000)
        val map = cachedMetaData.getMap()
        // Metadata and its ts are written together and only when the map is nonempty, matching
        // updateFromJson, which applies metadata only when both keys are present.
        if (map.isNotEmpty()) {
            add("metadata", JsonUtils.mapToJson(map))
            addProperty("ts", cachedMetaData.ts)
        }
        // The predicate keeps the key out of the JSON while the value is zero or negative.
        JsonUtils.addIfActive(this, "message_collection_last_accessed_at", messageCollectionLastAccessedAt) {
            messageCollectionLastAccessedAt > 0
        }
        // Feed channels skip these keys because each of these getters throws for them.
        if (!isFeedChannel) {
            addProperty("cover_url", coverUrl)
            addProperty("data", dataField)
            addProperty("freeze", isFrozen)
            addProperty("is_ephemeral", isEphemeral)
            JsonUtils.addNullable(this, "latest_pinned_message", pinnedMessage?.toJson())
            JsonUtils.addList(this, "pinned_message_ids", pinnedMessageIds)
        }
    }

    /**
     * This updates this channel with the data in the field of the channel JSON object specified.
     *
     * @param obj   A JSON object containing channel data
     * @param reset A `boolean` value which indicates whether to reset member-related data
     */
    open fun updateFromJson(obj: JsonObject, isFull: Boolean = false) {
        // A missing url or name becomes "", and the open setters let subclasses react.
        setUrlInternal(JsonUtils.getStringOrDefault(obj, "channel_url", ""))
        setNameInternal(JsonUtils.getStringOrDefault(obj, "name", ""))
        // JSON holds seconds; multiplying by 1000 restores milliseconds before the createdAt
        // setter normalizes.
        createdAt = JsonUtils.getLongOrDefault(obj, "created_at", 0L) * 1000
        coverUrl = JsonUtils.getStringOrDefault(obj, "cover_url", "")
        dataField = JsonUtils.getStringOrDefault(obj, "data", "")
        isFrozen = JsonUtils.getBooleanOrDefault(obj, "freeze", false)
        isEphemeral = JsonUtils.getBooleanOrDefault(obj, "is_ephemeral", false)
        // Without both "metadata" and "ts" the existing cached metadata is left untouched, not
        // cleared.
        if (obj.has("metadata") && obj.has("ts")) {
            val metaData = JsonUtils.jsonToMap(
                JsonUtils.getJsonObjectOrDefault(obj, "metadata", JsonObject())
            )
            val ts = JsonUtils.getLongOrDefault(obj, "ts", 0L)
            cachedMetaData.replace(metaData, ts)
        }
        // If the key yields no number, the previous access time is kept.
        JsonUtils.getNumberOrNull(obj, "message_collection_last_accessed_at")?.let {
            messageCollectionLastAccessedAt = it.toLong()
        }
        // Called last and with no ts, so the pinned state is applied unconditionally. The pinned
        // message is built with the url that was just set.
        updatePinnedMessage(obj)
    }

    // Metadata changes from channel events; a change older than the last one applied is ignored.
    fun updateMetaData(metaData: Map<String, String>, ts: Long) = cachedMetaData.upsert(metaData, ts)

    /**
     * Unlike deleteMetaData, this passes an empty key list straight to the cache.
     */
    fun removeMetaData(keys: List<String>, ts: Long) = cachedMetaData.delete(keys, ts)

    /**
     * Returns false and changes nothing when ts is not newer. After 100 is accepted, 100 is
     * rejected and 101 is accepted and recorded.
     */
    @Synchronized
    open fun updateOperators(operators: List<User>, ts: Long): Boolean {
        if (ts <= operatorsUpdatedAt) return false
        operatorsUpdatedAt = ts
        return true
    }

    /**
     * With ts null the update always applies without touching pinnedUpdatedAt; with a ts it
     * applies only if strictly newer. A missing id list becomes empty.
     */
    @Synchronized
    fun updatePinnedMessage(obj: JsonObject, ts: Long? = null): Boolean {
        val pinnedMessageJson = JsonUtils.getJsonObjectOrNull(obj, "latest_pinned_message")
        val pinnedMessageIds =
            JsonUtils.getListOrDefault(obj, "pinned_message_ids", emptyList<Long>())
        Logger.debug("updatePinnedMessage(). ts: $ts, latest_pinned_message:$pinnedMessageJson, pinned_message_ids:$pinnedMessageIds")
        if (ts != null) {
            if (ts <= pinnedUpdatedAt) return false
            pinnedUpdatedAt = ts
        }
        this.pinnedMessage = pinnedMessageJson?.let {
            // The message is tied to this channel's current url and type, so url must be set
            // before this runs.
            MessageFactory.createFromJson(context, channelManager, it, this.url, channelType)
        }
        this.pinnedMessageIds = pinnedMessageIds
        return true
    }

    /**
     * Anything that is neither OpenChannel nor FeedChannel is reported as GROUP.
     */
    val channelType: ChannelType
        get() = when (this) {
            is OpenChannel -> ChannelType.OPEN
            is FeedChannel -> ChannelType.FEED
            else -> ChannelType.GROUP
        }

    /**
     * This serializes BaseChannel to Bytes.
     *
     * @return ByteArray
     */
    fun serialize(): ByteArray = serializer.serialize(this)

    open var createdAt: Long
        get() = createdAtValue
        set(createdAt) {
            createdAtValue = Timestamps.normalize(createdAt)
        }

    /**
     * Creates a message query for this channel.
     *
     * @return [MessageQuery] instance
     */
    fun createMessageBuilder(params: PreviousMessageListQueryParams): MessageQuery {
        // Throws for feed channels before building anything.
        assertSupported()
        // The params are copied, so reassigning fields on the caller's object afterwards does not
        // change the query.
        val messageBuilder = createMessageSender(channelType, this.url, params.copy())
        // The channel is attached so the query refers back to this instance.
        messageBuilder.channel = this

        return messageBuilder
    }

    /**
     * Empty maps return early without reaching the cache.
     */
    fun upsertMetaData(metaData: Map<String, String>, ts: Long) {
        if (metaData.isEmpty()) return
        cachedMetaData.upsert(metaData, ts)
    }

    fun deleteMetaData(keys: List<String>, ts: Long) {
        if (keys.isEmpty()) return
        cachedMetaData.delete(keys, ts)
    }

    /**
     * Hash and equality both depend only on url, so two instances with the same url are
     * interchangeable as map keys whatever their other fields.
     */
    override fun hashCode(): Int = HashUtils.hashKey(url)

    override fun toString(): String {
        // Feed channels get the shorter form, because reading coverUrl, data, isFrozen or
        // isEphemeral on them would throw.
        if (!isFeedChannel) {
            return "BaseChannel{" +
                    "createdAt=" + createdAt +
                    ", url='" + url + '\'' +
                    ", name='" + name + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", data='" + dataField + '\'' +
                    ", isFrozen=" + isFrozen +
                    ", isEphemeral=" + isEphemeral +
                    ", isDirty=" + isDirty + ", _cachedMetaData=" + cachedMetaData +
                    ", operatorsUpdatedAt='" + operatorsUpdatedAt + '\'' +
                    ", messageCollectionLastAccessedAt='" + messageCollectionLastAccessedAt + '\'' +
                    '}'
        }
        return "BaseChannel{" +
                "createdAt=" + createdAt +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", isDirty=" + isDirty + ", _cachedMetaData=" + cachedMetaData +
                ", messageCollectionLastAccessedAt='" + messageCollectionLastAccessedAt + '\'' +
                '}'
    }

    open fun toDebugString(): String {
        // Same split as toString, for the same reason; this form also includes the channel type.
        if (!isFeedChannel) {
            return "BaseChannel{" +
                    "createdAt=" + createdAt +
                    ", type=" + this.channelType +
                    ", url='" + url + '\'' +
                    ", name='" + name + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", data='" + dataField + '\'' +
                    ", isFrozen=" + isFrozen +
                    ", isEphemeral=" + isEphemeral +
                    ", isDirty=" + isDirty + ", _cachedMetaData=" + cachedMetaData +
                    ", messageCollectionLastAccessedAt=" + messageCollectionLastAccessedAt +
                    '}'
        }
        return "BaseChannel{" +
                "createdAt=" + createdAt +
                ", type=" + this.channelType +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", isDirty=" + isDirty + ", _cachedMetaData=" + cachedMetaData +
                ", messageCollectionLastAccessedAt=" + messageCollectionLastAccessedAt +
                '}'
    }

    override fun equals(obj: Any?): Boolean {
        // Compares only url, so an instance equals another of any subclass with the same url.
        return obj is BaseChannel && this.url == obj.url
    }

    /**
     * Fetches the current user's muted info for this channel.
     */
    @Throws(SendbirdException::class, InterruptedException::class, ExecutionException::class)
    fun refresh(): MutedInfoResult {
        // The request carries whether this is an open channel, the url and the current user's id.
        val getMutedInfoRequest = MuteUserRequest(
            isOpenChannel, this.url, context.currentUserId
        )

        // get() blocks the calling thread until the response arrives; InterruptedException and
        // ExecutionException come from here.
        val result = context.requestQueue.send(getMutedInfoRequest).get()
        return when (result) {
            is Response.ApiSuccess -> {
                val muteInfo = MutedInfoResult(result.value as JsonObject)
                // Only group channels with a known current user record the mute state and upsert
                // it to the channel manager; other channels just return the result.
                if (this is GroupChannel) {
                    val currentUser = context.currentUser
                    if (currentUser != null) {
                        setMemberMuted(currentUser, muteInfo.muted)
                        channelManager.upsertChannel(this)
                    }
                }
                muteInfo
            }
            is Response.ApiError -> throw result.exception
        }
    }

    /**
     * Blocks until the manager's callback runs, then returns the message (or null) paired with the
     * error (or null), dispatching on the message's runtime type.
     */
    @Throws(InterruptedException::class)
    fun sendMessageAndWait(message: BaseMessage): Pair<*, SendbirdException?> {
        val lock = CountDownLatch(1) // return pair after synchronized execution
        // The callback stores its result here; the latch's countDown and await order that write
        // before the read after await.
        val pair = Ref.ObjectRef<Any?>()
        if (message is UserMessage) {
            messageManager.sendUserMessage(this, message) { userMessage, e ->
                pair.element = userMessage to e
                lock.countDown()
            }
        } else if (message is FileMessage) {
            messageManager.sendFileMessage(this, message) { fileMessage, e ->
                pair.element = fileMessage to e
                lock.countDown()
            }
        } else if (message is MultipleFilesMessage) {
            // Non-group channels get an immediate error pair without calling the manager or
            // waiting.
            if (this is GroupChannel) {
                messageManager.sendMultipleFiles(this, message) { multipleFilesMessage, e ->
                    pair.element = multipleFilesMessage to e
                    lock.countDown()
                }
            } else {
                return null to SendbirdException(
                    "MultipleFilesMessage can only be sent in GroupChannel",
                    800111
                )
            }
        } else {
            // A message type matching no branch returns at once without waiting on the latch.
            return null to SendbirdNotSupportedException("This message type can't be sent.")
        }
        // Waits with no timeout, so it returns only once one of the callbacks above counts down.
        lock.await()
        return pair.element as Pair<*, SendbirdException?>
    }

    /**
     * Description: Send user text message
     *
     * @param message Text message
     * @param handler This callback is called after the executor is done executing with message.
     * @return UserMessage instance
     */
    fun sendUserMessage(message: String, handler: UserSendHandler?): UserMessage {
        assertSupported()
        // The text becomes params and goes through the params overload, which asserts again and
        // copies them.
        val params = UserMessageCreateParams(message)
        return sendUserMessage(params, handler)
    }

    /**
     * Description: Send user text message
     *
     * @param params  Text message params
     * @param handler This callback is called after the executor is done executing with message.
     * @return UserMessage instance
     */
    fun sendUserMessage(params: UserMessageCreateParams, handler: UserSendHandler?): UserMessage {
        assertSupported()
        // The returned message is whatever createUserMessage returns; the callback's result
        // reaches the handler through MainThreadDispatcher.
        return messageManager.createUserMessage(
            this, params.copy()
        ) { userMessage, e -> MainThreadDispatcher.dispatch(handler) { it.onSent(userMessage, e) } }
    }

    /**
     * Description: Send file message
     *
     * @param params  File params
     * @param handler This callback is called after the executor is done executing with message.
     * @return FileMessage instance
     */
    fun sendFileMessage(params: FileMessageCreateParams, handler: FileSendHandler?): FileMessage {
        assertSupported()
        // A copy goes to the manager, so later reassignments on the caller's params do not affect
        // this send.
        val fileParams = params.copy()
        return createFileMessage(fileParams, handler)
    }

    // Wraps the handler according to its kind before handing the message to the manager
    private fun createFileMessage(params: FileMessageCreateParams, handler: FileSendHandler?): FileMessage {
        // Order matters: a handler that is both a progress and a data handler is wrapped as a
        // progress handler. A null handler stays null.
        val internalHandler = when (handler) {
            is FileSendProgressHandler -> HandlerAdapters.wrapProgressHandler(handler)
            is FileSendDataHandler -> HandlerAdapters.wrapDataHandler(handler)
            null -> null
            else -> HandlerAdapters.wrap(handler)
        }
        return messageManager.createFileMessage(this, params, internalHandler)
    }

    // Throws if the type is feed
    private fun assertSupported() {
        // Throws SendbirdNotSupportedException for feed channels; a no-op otherwise.
        throwIfFeed(channelType)
    }

    companion object {
        // Converts channels to and from their JSON form
        @JvmStatic
        val serializer: ByteSerializer<BaseChannel> = object : ByteSerializer<BaseChannel>() {
            override fun toJsonObject(instance: BaseChannel): JsonObject {
                return instance.toJson()
            }

            override fun fromJson(jsonObject: JsonObject): BaseChannel? {
                // JSON without "channel_type" yields null; an unrecognized value becomes GROUP
                // through ChannelType.fromValue.
                val channelType = JsonUtils.getStringOrNull(jsonObject, "channel_type") ?: return null
                return SendbirdChat.requireChatMain(false).collectionManager.createChannelInstance(
                    ChannelType.fromValue(channelType), jsonObject
                )
            }
        }

        // Use this function for throwing if the channel type is a feed
        private fun throwIfFeed(channelType: ChannelType) {
            if (channelType == ChannelType.FEED) {
                throw SendbirdNotSupportedException("The Feed Channel doesn't support this.")
            }
        }

        /**
         * Returns null when the bytes yield no JSON or the JSON lacks "channel_type"; otherwise it
         * builds the instance the same way as serializer.fromJson.
         */
        fun deserialize(bytes: ByteArray?): BaseChannel? {
            val channelDescriptor = serializer.deserialize(bytes) ?: return null
            val channelType = JsonUtils.getStringOrNull(channelDescriptor, "channel_type") ?: return null
            return SendbirdChat.requireChatMain(false)
                .collectionManager
                .createChannelInstance(ChannelType.fromValue(channelType), channelDescriptor)
        }

        fun createMessageSender(
            channelType: ChannelType,
            channelUrl: String,
            params: PreviousMessageListQueryParams
        ): MessageQuery {
            // Fails for feed channels before SendbirdChat.getChatMain is called.
            throwIfFeed(channelType)
            val sendbirdChat = SendbirdChat.getChatMain()
            val context = sendbirdChat.context
            val channelManager = sendbirdChat.collectionManager
            // Works on a copy, so the caller's params keep their own channelType.
            val queryParams = params.copy()
            queryParams.channelType = channelType
            queryParams.customType = channelUrl
            val messageBuilder = MessageQuery(context, channelManager, queryParams)

            return messageBuilder
        }
    }
}
