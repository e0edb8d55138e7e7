/*
 * Combines the message, channel, user, channel-sync and message-sync stores behind one object that
 * implements all five of their interfaces by delegation, and most overrides here simply forward to
 * one store. A few operations span stores. Message reads also record the senders in the user
 * store, and saving messages writes senders to memory, broadcasts the updated messages, then
 * writes the senders to the database. Database size is controlled in the background: an atomic
 * flag blocks overlapping runs while channels are evicted in comparator order until the estimated
 * size fits the configured limit.
 */
package channel.cache

import app.channel.sync.ChannelBroadcaster
import app.channel.sync.ChannelEventProcessor
import app.channel.sync.ChannelSyncControl
import app.channel.sync.ChannelSyncManager
import app.channel.sync.GroupChannelSortData
import app.chat2.SendbirdChat
import app.groupchannel.BaseChannel
import app.groupchannel.invokeOnChannel
import app.groupchannel.ChannelType
import app.groupchannel.GroupChannel
import app.groupchannel.OpenChannel
import app.localcache.EvictionCandidate
import app.localcache.EvictionOrder
import app.message.BaseMessage
import app.message.MessageStatus
import app.message.ReactionEvent
import app.message.SendStatus
import app.message.ThreadInfoUpdateEvent
import app.messagesync.MessageSyncControl
import app.messagesync.MessageSyncManager
import app.net.config.NetworkClient
import app.session2.SessionState
import android.content.Context
import com.google.gson.JsonObject
import com.sendbird.android.auth.stat.StatManager
import com.sendbird.android.user.User
import app.db.DatabaseCallback
import logging.Logger2
import params.MessageListParams
import poll.Poll
import poll.PollUpdateEvent
import poll.PollVoteEvent
import app.util.ByteUnit
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import java.util.ArrayList
import java.util.Comparator
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Encapsulates the major channel caching work, including group channels, users, messages, pending messages, and channel sync.
 */
internal class ChannelCacheManager private constructor(
    private val context: SessionState,
    private val requestQueue: NetworkClient,
    private val channelManager: ChannelEventProcessor,
    private val db: ChannelDatabase,
    statsCollector: StatManager,
    private val internalBroadcaster: (ChannelBroadcaster.() -> Unit) -> Unit,
    private val channelStore: MessageDataSourceApi = MessageDataSource(context, db),
    private val groupChannelStore: ChannelRepository = ChannelDataSource(
        context = context,
        db = db,
        createChannelInstance = channelManager::createChannelInstance
    ),
    private val userStore: UserDataSourceApi = UserDataSource(context, db),
    private val messageStore: ChannelSyncControl = ChannelSyncManager(
        context,
        channelManager,
        groupChannelStore,
        statsCollector,
    ),
    private val syncManager: MessageSyncControl = MessageSyncManager(
        context = context,
        channelManager = channelManager,
        statsCollectorManager = statsCollector,
    ),
) :
    MessageDataSourceApi by channelStore,
    ChannelRepository by groupChannelStore,
    UserDataSourceApi by userStore,
    ChannelSyncControl by messageStore,
    MessageSyncControl by syncManager {
    companion object {
        /**
         * Builds an instance with every store left at its default, so all stores share the given
         * session, event processor, database and stats collector.
         */
        fun create(
            context: SessionState,
            requestQueue: NetworkClient,
            channelManager: ChannelEventProcessor,
            db: ChannelDatabase,
            statsCollectorManager: StatManager,
            internalBroadcaster: (ChannelBroadcaster.() -> Unit) -> Unit
        ): ChannelCacheManager {
            return ChannelCacheManager(context, requestQueue, channelManager, db, statsCollectorManager, internalBroadcaster)
        }
    }

    /**
     * Registered on the channel store in init; before a channel's message chunk is reset, it
     * disposes message sync for that channel's URL, and it does nothing after the reset.
     */
    private val cacheListener = object : ChannelListener {
        override fun onBeforeResetMessageChunk(channel: BaseChannel) {
            Logger2.debug("onBeforeResetMessageChunk ${channel.url}.")
            syncManager.disposeChannels(listOf(channel.url))
        }

        override fun onAfterResetMessageChunk(channel: BaseChannel) {}
    }

    /**
     * Set to true when reduceDbSizeIfExceedsMaxSize schedules an eviction run, and cleared in
     * emptyDb's finally block, so at most one run is scheduled at a time; getEmptyingFlag exposes
     * this same instance.
     */
    private val emptying = AtomicBoolean(false)
    
    /**
     * Read once at construction from the configured maxSizeMb, converted to bytes; nothing shown
     * here reassigns it, so a later change to the configuration is not seen.
     */
    private var maxDbSizeBytes: Long = ByteUnit.MEGABYTE.toByte(context.initParams.localCacheConfig.maxSizeMb).toLong()
    
    /**
     * Internal comparator for default LRU eviction ordering.
     * Orders channels by messageCollectionLastAccessedAt (oldest first),
     * then by lastMessage.createdAt (oldest first) as tie-breaker.
     */
    private val evictionComparator = Comparator<EvictionCandidate> { a, b ->
        // Only compare GroupChannels
        if (!a.channel.isGroupChannel || !b.channel.isGroupChannel) return@Comparator 0
        // The group-channel check above guarantees these casts succeed.
        val aGc = a.channel as GroupChannel
        val bGc = b.channel as GroupChannel

        // Primary: messageCollectionLastAccessedAt (oldest first)
        if (aGc.messageCollectionLastAccessedAt != bGc.messageCollectionLastAccessedAt) {
            return@Comparator compareValues(aGc.messageCollectionLastAccessedAt, bGc.messageCollectionLastAccessedAt)
        }

        // Tie-breaker: lastMessage.createdAt (oldest first)
        val aLastMsg = aGc.lastMessage?.createdAt
        val bLastMsg = bGc.lastMessage?.createdAt
        if (aLastMsg != null && bLastMsg != null) {
            return@Comparator compareValues(aLastMsg, bLastMsg)
        }
        // A channel without a last message sorts before one that has a last message: a=null, b=5
        // gives -1, a=5, b=null reaches the final return and gives 1, and two nulls compare equal.
        if (aLastMsg == null) return@Comparator if (bLastMsg == null) 0 else -1
        return@Comparator 1
    }

    init {
        // Property initializers run in declaration order before this block, so cacheListener is
        // already built when it is registered.
        this.groupChannelStore.addListener(this.cacheListener)
    }

    /**
     * Clears all three stores' memory caches, and also the cache held statically by OpenChannel.
     */
    override fun clearMemoryCache() {
        this.groupChannelStore.clearMemoryCache()
        this.channelStore.clearMemoryCache()
        this.userStore.clearMemoryCache()
        OpenChannel.clearCache()
    }

    /** Clears the tables of all three stores; each is cleared even when another one fails. */
    override fun clearDb(): Boolean = this.groupChannelStore.clearDb() and this.channelStore.clearDb() and this.userStore.clearDb()

    /**
     * Retrieves all pending messages.
     *
     * @return The list of PendingMessage to retrieve.
     */
    override fun getAllPendingMessages(): List<BaseMessage> {
        return this.channelStore.getAllPendingMessages()
    }

    /**
     * Purges a channel from the local cache.
     *
     * @param channelUrl              The URL of the channel to be purged from local cache.
     * @param includeQueuedMessages   Passed on as `isNotifyUpdateChannel` of [deleteChannels2].
     */
    fun deleteChannel(channelUrl: String, includeQueuedMessages: Boolean = false) {
        deleteChannels2(
            channelUrls = listOf(channelUrl),
            isNotifyUpdateChannel = includeQueuedMessages
        )
    }

    /**
     * This function purges the message cache of the specified channels.
     *
     * @param channelUrls The list of channel URLs.
     * @param delivered The send status of the messages to remove.
     *
     * @return The size of the removed messages.
     * */
    fun deleteChannels(channelUrls: List<String>, delivered: SendStatus? = null): Long {
        // Message sync is stopped and the message chunks are reset before the rows are removed.
        // The delivered filter is passed to the store, and only the second value of its result,
        // the removed size, is returned.
        this.syncManager.disposeChannels(channelUrls = channelUrls)
        this.groupChannelStore.resetMessageChunk(channelUrls = channelUrls)
        val result = this.channelStore.deleteMessagesOfChannels(channelUrls, delivered)
        return result.second.toLong()
    }

    /**
     * Upserts each sender with the larger of the message's createdAt and messageId as its second
     * value; messages without a sender are skipped, and an empty list is still passed on.
     */
    private fun updateTopicsForSenders(messages: List<BaseMessage>) {
        val userListToUpsert = messages.mapNotNull { msg ->
            msg.sender?.let { UserCacheParams(it, maxOf(msg.createdAt, msg.messageId)) }
        }
        this.upsertUsers(userListToUpsert)
    }

    override fun loadMessages(
        channelPlatformVersion: Long,
        channel: BaseChannel,
        params: MessageListParams,
        isReversed: Boolean
    ): List<BaseMessage> {
        // Returns the store's messages unchanged, but first records their senders in the user
        // store.
        return this.channelStore.loadMessages(channelPlatformVersion, channel, params, isReversed).also {
            updateTopicsForSenders(it)
        }
    }

    override fun getCachedChannels(): List<BaseChannel> = this.groupChannelStore.getCachedChannels()

    override fun loadMessage(channelUrl: String, messageId: Long, isReversed: Boolean): BaseMessage? {
        return this.channelStore.loadMessage(channelUrl, messageId, isReversed).also {
            // A missing message turns into an empty list here, so the upsert still runs, with no
            // users.
            updateTopicsForSenders(listOfNotNull(it))
        }
    }

    internal fun getSyncManager(): MessageSyncControl {
        return this.syncManager
    }

    fun registerHandler(context: Context, handler: DatabaseCallback) {
        this.db.open(context, handler)
    }

    override fun deleteChannels2(channelUrls: List<String>, isNotifyUpdateChannel: Boolean): Int {
        // Sync is disposed here and again inside deleteChannels, and the channel rows are deleted
        // last, after their messages. The result is the channel store's return value.
        this.syncManager.disposeChannels(channelUrls)
        deleteChannels(channelUrls)
        return this.groupChannelStore.deleteChannels2(channelUrls = channelUrls, isNotifyUpdateChannel = isNotifyUpdateChannel)
    }

    fun getUserInChannel(channelUrl: String, userId: String): User? {
        // When member info is disabled, the result is null without any lookup. Otherwise the
        // channel's member list is checked first and the user memory cache is used as a fallback.
        return if (this.context.callbacks.isMemberInfoEnabled) {
            val channel = this.getChannel(channelUrl, ignoreCache = false)
            val user = channel?.let { it.invokeOnChannel { groupChannel -> groupChannel.getMember(userId) } }
            if (user == null) {
                getUserFromMemCache(userId)
            } else {
                user
            }
        } else {
            null
        }
    }

    /**
     * Returns a flag indicating whether there is an ongoing db emptying.
     */
    fun getEmptyingFlag(): AtomicBoolean = this.emptying

    /**
     * Stops the channel and message sync managers.
     */
    fun stopSyncManagers() {
        Logger2.info("stopSyncManagers() called")
        // Stops channel sync first, then message sync; both calls go to the delegated sync
        // managers.
        stopChannelSync()
        stopSync()
    }

    /**
     * Attempts to reduce the size of the DB when it exceeds the maximum size.
     */
    @Synchronized
    fun reduceDbSizeIfExceedsMaxSize() {
        // Measures the actual database size each time, rather than using the estimate computed
        // during a previous run.
        val dbSizeB = LocalCacheManager.getDbSize(context.context)
        Logger2.debug("reduceDbSizeIfExceedsMaxSize. dbSize: $dbSizeB, maxDbSizeB: $maxDbSizeBytes, emptying: ${this.emptying.get()}")

        if (this.emptying.get() || dbSizeB <= maxDbSizeBytes) {
            // Already emptying, or the maximum size has not been exceeded yet.
            return
        }

        // The flag is set before the work is dispatched, so a call that arrives while the executor
        // task is still queued also returns early.
        this.emptying.set(true)
        ExecutorUtils.runOnExecutor(ExecutorFactory, "ccm-rdsiems") {
            this.emptyDb(dbSizeB = dbSizeB)
        }
    }

    /**
     * Evicts succeeded messages channel by channel until the size estimate is at or below the
     * limit. Whatever happens, the finally block clears the emptying flag and calls flushAll.
     */
    private fun emptyDb(dbSizeB: Long) {
        try {
            this.userStore.isDbReady()

            // Only group channels are eviction candidates; other channel types are dropped here.
            val channels = loadAllChannels()
                .filterIsInstance<GroupChannel>()

            val localCacheConfig = context.initParams.localCacheConfig
            Logger2.debug("emptying the db. currentSize: $dbSizeB, maxSize set: ${localCacheConfig.maxSizeMb}MB, order: ${localCacheConfig.order}")

            // Determine the comparator to use based on the configured eviction order
            val comparator: Comparator<EvictionCandidate> = when (localCacheConfig.order) {
                EvictionOrder.MESSAGE_COLLECTION_ACCESSED_AT -> this.evictionComparator
                EvictionOrder.CUSTOM -> localCacheConfig.customComparator ?: this.evictionComparator
            }

            // Each candidate carries its count of succeeded messages. Channels with none are
            // dropped because deleting them frees nothing, and the remaining list is mutable so
            // the loop can pop from its front.
            val channelsToDelete = channels.map { EvictionCandidate(channel = it, messageCount = this.channelStore.getMessageCount(channelUrl = it.url, delivered = SendStatus.SUCCEEDED)) }
                .filter { it.messageCount > 0 }
                .sortedWith(comparator)
                .toCollection(ArrayList())
            Logger2.debug("total channels: ${channels.size}, channels sorted to deletion: ${channelsToDelete.size}")

            // Returning here still runs the finally block.
            if (channelsToDelete.isEmpty()) {
                return
            }

            var currentDbSizeB = dbSizeB
            val deletedChannels = ArrayList<EvictionCandidate>()
            // Example: a size of 120 MB against a 100 MB limit. Evicting one channel that frees 15
            // MB leaves 105 MB, so the loop continues; freeing another 10 MB gives 95 MB and the
            // loop stops. Running out of candidates also ends the loop.
            while (currentDbSizeB > this.maxDbSizeBytes && channelsToDelete.isNotEmpty()) {
                val target = channelsToDelete.removeFirstOrNull() ?: continue
                Logger2.debug("deleting messages in channel: ${target.channel.url}. messageCount: ${target.messageCount}")
                deletedChannels.add(target)
                // Delete only succeeded messages
                val deletedSize = deleteChannels(listOf(target.channel.url), SendStatus.SUCCEEDED)
                // In memory-only mode the size is measured again after each deletion. Otherwise
                // the returned deleted size is subtracted from the estimate, clamped at zero so
                // that an over-reported deletion cannot make it negative.
                currentDbSizeB = if (this.channelStore.isMemoryOnly()) {
                    SendbirdChat.getLocalCacheSize(context.context)
                } else {
                    val estimatedReducedSize = currentDbSizeB - deletedSize
                    Logger2.debug("deletedSize: $deletedSize, estimatedReducedSize: $estimatedReducedSize")
                    estimatedReducedSize.takeIf { it >= 0L } ?: 0L
                }
                Logger2.debug("dbSize after deleting channel ${target.channel.url}: $currentDbSizeB")
            }

            Logger2.debug("dbSize after all deletion: ${SendbirdChat.getLocalCacheSize(context.context)}B, deleted channels(${deletedChannels.size}): $deletedChannels")
        } finally {
            // Cleared before flushAll, so a new size check is allowed as soon as eviction ends,
            // even if it failed.
            this.emptying.set(false)
            this.flushAll()
        }
    }

    /**
     * Updates the message offset for the cached channels.
     *
     * @param messagePurgeOffsetMap The message purge offset map. key: channel custom type or "global", value: message purge offset.
     */
    @Synchronized
    fun updateMessageOffset2(messagePurgeOffsetMap: Map<String, Long>) {
        // Channels in memory are updated first. When caching is on, the database then resets last
        // messages and deletes old messages of channels that are not in memory.
        Logger2.info("updateMessageOffset() messagePurgeOffsetMap: $messagePurgeOffsetMap")
        // Update memory cache.
        this.getCachedChannels().forEach { channel ->
            channel.invokeOnChannel { groupChannel ->
                val offset = messagePurgeOffsetMap[groupChannel.customType] ?: messagePurgeOffsetMap["global"]
                if (offset != null) {
                    groupChannel.setMessageOffset(
                        groupChannel.messageOffset.copy(appConfigMessagePurgeOffset = offset)
                    )
                }
            }
        }

        if (this.context.isUseCaching) {
            // Reset last messages in the cached group channels.
            this.groupChannelStore.resetLastMessage(messagePurgeOffsetMap)

            // Apply the offsets to the channels that are not in the memory cache.
            val cachedChannelKeys = this.groupChannelStore.loadChannelUrls(
                messagePurgeOffsetMap.keys.toList()
            )

            // Channels already in memory were updated above, so they are excluded. Each remaining
            // URL gets an offset from the same custom-type-then-global lookup, and URLs with no
            // match are dropped.
            val requestsToUpdate = cachedChannelKeys.filterNot { it.first in this.getCachedChannels().map { it.url } }
                .mapNotNull { (channelUrl, customType) ->
                    val offset = messagePurgeOffsetMap[customType] ?: messagePurgeOffsetMap["global"]
                    offset?.let { channelUrl to it }
                }

            deleteMessagesBefore(requestsToUpdate)
        }
    }

    override fun deleteMessagesBefore(channelUrlsToOffset: List<Pair<String, Long>>): Int = this.channelStore.deleteMessagesBefore(channelUrlsToOffset)

    /**
     * Returns the store's broadcast flag. The updated pending messages it returns are what gets
     * broadcast, not the input list.
     */
    fun saveMessagesToCache(
        channel: BaseChannel,
        messages: List<BaseMessage>
    ): Boolean {
        val (shouldBroadcast, updatedMessages) =  this.upsertMessages(channel, messages)

        val userListToUpsert = messages.mapNotNull { msg ->
            msg.sender?.let { UserCacheParams(it, maxOf(msg.createdAt, msg.messageId)) }
        }
        // Senders are upserted into memory before the broadcast is issued and into the database
        // only after it, so the slower database write comes after the broadcast.
        this.upsertUsers(userListToUpsert, ChannelUpsertType.MEMORY)
        // broadcast messages to group channel and open channel message collection.
        this.internalBroadcaster { updatedMessages.forEach { onMessageUpserted(it) } }
        this.upsertUsers(userListToUpsert, ChannelUpsertType.DB)
        return shouldBroadcast
    }

    /**
     * Removes the messages of the given channels from the cache.
     *
     * @param channelUrls The list of channel urls to clear messages from
     */
    override fun deleteMessagesOfChannels(channelUrls: List<String>, delivered: SendStatus?): Pair<Int, Long> {
        return this.channelStore.deleteMessagesOfChannels(channelUrls = channelUrls, delivered = delivered)
    }

    override fun updateThreadInfo(channelUrl: String, event: ThreadInfoUpdateEvent): BaseMessage? =
        this.channelStore.updateThreadInfo(channelUrl, event)

    override fun updateReaction(channelUrl: String, event: ReactionEvent): BaseMessage? {
        return this.channelStore.updateReaction(channelUrl, event)
    }
    /**
     * The first value says whether a broadcast is needed; the second lists the updated messages,
     * which saveMessagesToCache broadcasts.
     */
    override fun upsertMessages(channel: BaseChannel, messages: List<BaseMessage?>): Pair<Boolean, List<PendingMessage>> {
        return this.channelStore.upsertMessages(channel, messages)
    }

    override fun updatePollUpdateEvent(
        channelUrl: String,
        pollUpdateEvent: PollUpdateEvent
    ) = this.channelStore.updatePollUpdateEvent(channelUrl, pollUpdateEvent)

    override fun updatePollVoteEvent(
        channelUrl: String,
        pollVoteEvent: PollVoteEvent
    ) = this.channelStore.updatePollVoteEvent(channelUrl, pollVoteEvent)

    override fun updatePollsToMessage(channelUrl: String, polls: List<Poll>) =
        this.channelStore.updatePollsToMessage(channelUrl, polls)

    override fun getMessageCount(channelUrl: String, delivered: SendStatus?): Int =
        this.channelStore.getMessageCount(channelUrl, delivered)

    override fun resetLastMessage(messagePurgeOffset: Map<String, Long>) = this.groupChannelStore.resetLastMessage(messagePurgeOffset)

    override fun loadAllLocalMessages(isGroupChannel: Boolean) {
        this.channelStore.loadAllLocalMessages(isGroupChannel)
    }

    override fun loadAllChannels(): List<BaseChannel> = this.groupChannelStore.loadAllChannels()

    override fun getChannel(channelUrl: String, ignoreCache: Boolean, includeHidden: Boolean): BaseChannel? {
        return this.groupChannelStore.getChannel(channelUrl, ignoreCache, includeHidden)
    }

    override fun hasChannel(channelUrl: String): Boolean = this.groupChannelStore.hasChannel(channelUrl)

    override fun getGroupChannelSnapshot(channelUrl: String): GroupChannelSortData? = this.groupChannelStore.getGroupChannelSnapshot(channelUrl)

    override fun upsertChannel(channel: BaseChannel, channelUpsertType: ChannelUpsertType): BaseChannel = this.groupChannelStore.upsertChannel(
        channel, channelUpsertType
    )

    override fun upsertChannels(channels: List<BaseChannel>, channelUpsertType: ChannelUpsertType): List<BaseChannel> = this.groupChannelStore.upsertChannels(channels, channelUpsertType)

    override fun createChannel(type: ChannelType, obj: JsonObject, notifyCreation: Boolean): BaseChannel = this.groupChannelStore.createChannel(type, obj, notifyCreation)

    override fun updateMessageCollectionLastAccessedAt(channelUrl: String) = this.groupChannelStore.updateMessageCollectionLastAccessedAt(channelUrl)

    override fun getUserFromMemCache(userId: String): User? = this.userStore.getUserFromMemCache(userId)

    /**
     * The non-short-circuit and queries all three stores even when an earlier one reports not
     * ready.
     */
    override fun isDbReady(): Boolean = this.groupChannelStore.isDbReady() and this.channelStore.isDbReady() and this.userStore.isDbReady()


    /**
     * Each pair holds a channel URL and its custom type; updateMessageOffset2 relies on this order
     * when it destructures the pairs.
     */
    override fun loadChannelUrls(customTypes: List<String>): List<Pair<String, String>> = this.groupChannelStore.loadChannelUrls(customTypes)

    override fun getUsersInChannel(userIds: List<String>): List<User> = this.userStore.getUsersInChannel(userIds)

    /**
     * The upsert type chooses whether the memory cache or the database is updated, as the MEMORY
     * and DB calls in saveMessagesToCache show.
     */
    override fun updateUsers(userCacheParamsList: List<UserCacheParams>, userUpsertType: ChannelUpsertType): List<User> = this.userStore.updateUsers(
        userCacheParamsList, userUpsertType
    )

    override fun updateAllNotificationMessageStatusBefore(
        channelUrl: String,
        epochTimeMs: Long,
        messageStatus: MessageStatus
    ): Boolean = this.channelStore.updateAllNotificationMessageStatusBefore(
        channelUrl, epochTimeMs, messageStatus
    )

    /**
     * Used by the sender-caching paths above, with an explicit type in saveMessagesToCache and the
     * interface default in updateTopicsForSenders.
     */
    override fun upsertUsers(userCacheParamsList: List<UserCacheParams>, userUpsertType: ChannelUpsertType): List<User> = this.userStore.upsertUsers(
        userCacheParamsList, userUpsertType
    )
}
