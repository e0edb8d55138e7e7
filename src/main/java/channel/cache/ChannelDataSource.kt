/*
 * Keeps one in-memory BaseChannel instance per channel url and mirrors channels into a local
 * database through ChannelDao. Channels come in through createChannel and createChannels from JSON
 * payloads, or through the upsert methods. The upsert methods pass them to cacheChannel, so while
 * a user is present callers get back the cached instance, with a newer instance's fields copied
 * onto it by updateChannelFromPayload. A reentrant lock guards cache insertions and the create and
 * upsert paths, while plain reads go to the ConcurrentHashMap without locking. Registered
 * listeners are told when message chunks are reset or a last-accessed time changes, and channel
 * saves are limited to group or feed channels while the session has caching on.
 */
package channel.cache

import app.channel.sync.GroupChannelSortData
import app.database.ChannelDao
import app.groupchannel.BaseChannel
import app.groupchannel.ChannelType
import app.groupchannel.GroupChannel
import app.groupchannel.invokeOnChannel as asGroupChannel
import app.session2.SessionState
import com.google.gson.JsonObject
import com.sendbird.android.exception.SendbirdException
import app.sendbird.util.getBooleanOrDefault
import app.sendbird.util.getStringOrDefault
import listeners.ChannelCacheSource
import listeners.ListenerRegistry
import logging.Logger2 as Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Implements both the channel repository and the listener source, so cache changes and their
 * notifications go through the same object.
 */
internal class ChannelDataSource(
    override val context: SessionState,
    override val db: ChannelDatabase,
    private val createChannelInstance: (ChannelType, JsonObject) -> BaseChannel,
    private val broadcaster: ListenerRegistry<ChannelListener> = ListenerRegistry()
) : BaseDataSource<ChannelDao>(context, db), ChannelRepository, ChannelCacheSource<ChannelListener> {

    override val databaseHelper: ChannelDao get() = db.channelDao()
    /**
     * Keyed by channel url; being a ConcurrentHashMap lets getChannel, hasChannel and the snapshot
     * methods read it without taking cacheLock.
     */
    private val channelCache: MutableMap<String, BaseChannel> = ConcurrentHashMap()
    /**
     * Must stay reentrant: upsertChannel, upsertChannels and createChannels hold it while calling
     * cacheChannel, getChannel or createChannel, which lock it again.
     */
    private val cacheLock = ReentrantLock()

    override fun addListener(listener: ChannelListener) {
        broadcaster.register(listener)
    }

    /**
     * Returns the same instance once cached - even if another instance with the same url param exists.
     */
    fun cacheChannel(channel: BaseChannel): BaseChannel {
        // With no session user the instance is handed back unchanged and nothing is cached.
        if (context.isUserMissing) {
            return channel
        }

        // The lock-free read handles the common hit; on a miss, getOrPut runs under the lock so
        // two threads caching the same url end up sharing one instance.
        val cachedInstance = channelCache[channel.url] ?: cacheLock.withLock {
            channelCache.getOrPut(channel.url) { channel }
        }

        val cachedInstanceHashCode = System.identityHashCode(cachedInstance)
        val channelHashCode = System.identityHashCode(channel)
        Logger.debug("channel: ${cachedInstance.url}, previous: $cachedInstanceHashCode, new: $channelHashCode")
        // When the caller's object is not the cached one, its JSON is merged into the cached
        // instance. The caller's isDirty flag is passed as isFullPayload, so a dirty incoming
        // instance leaves a non-dirty cached one untouched.
        if (cachedInstanceHashCode != channelHashCode) {
            Logger.debug("different instance case: (${channel.url}, ${channel.name})")
            val payload = channel.toJson()
            updateChannelFromPayload(
                channel = cachedInstance,
                payload = payload,
                isFullPayload = channel.isDirty
            )
        }
        return cachedInstance
    }

    override val allGroupChannels: List<GroupChannel>
        get() = channelCache.values.filterIsInstance<GroupChannel>()

    fun resetAllMessageChunks() {
        Logger.debug(">> ChannelDataSource::resetAllMessageChunk()")

        // Snapshot taken so iteration and the later upsert work on a fixed list even if the map
        // changes meanwhile.
        val cachedChannels = channelCache.values.toList()
        cachedChannels.forEach { channel ->
            broadcaster.forEachListener {
                onMessageChunkReset(channel)
            }
            channel.asGroupChannel {
                it.clearMessageChunk()
            }
        }
        upsertChannels(cachedChannels)
    }

    override fun registerListener(key: String, listener: ChannelListener, isInternal: Boolean) {
        broadcaster.put(key, listener, isInternal)
    }

    /**
     * Reads straight from the DAO and never looks at or fills channelCache.
     */
    override fun loadAllChannels(): List<BaseChannel> {
        Logger.debug(">> ChannelDataSource::loadAllChannelsWithoutMemCache()")
        return runDbJob(emptyList()) { dao ->
            dao.getAllChannels()
        }
    }

    override fun createChannel(
        channelType: ChannelType,
        payload: JsonObject,
        isFullPayload: Boolean
    ): BaseChannel = cacheLock.withLock {
        val url = payload.getStringOrDefault("channel_url", "")
        Logger.debug(">> LocalCacheManager::createOrUpdateChannel() channel type=$channelType, channel url=$url, dirty=$isFullPayload")
        // An existing channel for the url is updated in place and returned. Otherwise
        // createChannelInstance builds a new one, which is not put into channelCache here.
        getChannel(url)?.apply {
            updateChannelFromPayload(this, payload, isFullPayload)
        } ?: createChannelInstance(channelType, payload)
    }

    override fun upsertChannel(
        channel: BaseChannel,
        upsertType: ChannelUpsertType
    ): BaseChannel = cacheLock.withLock {
        Logger.debug(">> ChannelDataSource::upsertChannel(), channel url: ${channel.url}, type: ${channel.channelType}, upsertType: $upsertType")
        // Shadowing the parameter lets each branch swap in the cached instance, which is what the
        // method returns.
        var channel = channel
        when (upsertType) {
            ChannelUpsertType.MEMORY -> {
                channel = cacheChannel(channel)
            }

            ChannelUpsertType.DB -> {
                // DB mode reuses the cached instance only when the url is already in memory; it
                // never adds new channels to channelCache.
                if (channelCache[channel.url] != null) {
                    channel = cacheChannel(channel)
                }

                // Only group or feed channels are written, and only when the session has caching
                // enabled.
                if (channel.isGroupOrFeed && context.isUseCaching) {
                    runDbJob(true) { dao ->
                        dao.upsertChannel(channel)
                    }
                }
            }

            ChannelUpsertType.MEMORY_AND_DB -> {
                channel = cacheChannel(channel)
                if (channel.isGroupOrFeed && context.isUseCaching) {
                    runDbJob(true) { dao ->
                        dao.upsertChannel(channel)
                    }
                }
            }
        }
        channel
    }

    override fun deleteChannels2(channelUrls: List<String>, keepMemCache: Boolean): Int {
        Logger.debug(">> ChannelDataSource::deleteChannels() channel urls=$channelUrls, keepMemCache=$keepMemCache")
        val targetChannelUrls = mutableListOf<String>()
        // Example: urls [a, b] with only a in memory and keepMemCache false. a is removed from
        // memory and its chunk cleared, b resolves to null, so only [a] is deleted from the DB and
        // b's row stays. With keepMemCache true, getChannel decides which urls count and memory is
        // left as it is.
        channelUrls.forEach {
            val url = if (keepMemCache) {
                getChannel(it)
            } else {
                removeCachedChannel(it)
            }?.url

            if (url != null) {
                targetChannelUrls.add(url)
            }
        }

        // delete from local db cache
        return if (targetChannelUrls.isNotEmpty()) {
            runDbOperation(0, false) { dao ->
                dao.deleteChannels(targetChannelUrls)
            }
        } else {
            0
        }
    }

    private fun removeCachedChannel(channelUrl: String): BaseChannel? {
        val cachedChannel = channelCache.remove(channelUrl)
        // A removed group channel has its message chunk cleared, since the instance may still be
        // held elsewhere.
        cachedChannel?.asGroupChannel {
            it.clearMessageChunk()
        }
        return cachedChannel
    }

    override fun upsertChannels(
        channels: List<BaseChannel>,
        upsertType: ChannelUpsertType
    ): List<BaseChannel> = cacheLock.withLock {
        Logger.debug(">> ChannelDataSource::upsertChannels() ${channels.size}, ${channels.map { System.identityHashCode(it) }}")
        // Same three modes as upsertChannel, but the DB branches write the whole batch at once
        // through saveChannelsToDb, which applies the group/feed and caching filter.
        when (upsertType) {
            ChannelUpsertType.MEMORY -> {
                channels.map {
                    cacheChannel(it)
                }
            }

            ChannelUpsertType.DB -> {
                val processedChannels = channels.map {
                    // Channels missing from memory are written as passed and stay uncached, unlike
                    // in MEMORY_AND_DB.
                    val channel = if (channelCache[it.url] != null) {
                        cacheChannel(it)
                    } else {
                        // not cached in memory
                        it
                    }
                    channel
                }
                runDbJob(true) { dao ->
                    saveChannelsToDb(processedChannels, dao)
                }
                processedChannels
            }

            ChannelUpsertType.MEMORY_AND_DB -> {
                val processedChannels = channels.map {
                    cacheChannel(it)
                }
                runDbJob(true) { dao ->
                    saveChannelsToDb(processedChannels, dao)
                }
                processedChannels
            }
        }
    }

    override fun getChannel(channelUrl: String, withDb: Boolean, addToCache: Boolean): BaseChannel? {
        var channel = channelCache[channelUrl]
        // On a memory miss the map is checked again under the lock, so concurrent loads of one url
        // cannot both insert a DB instance. A DB result is cached only when addToCache is set.
        if (channel == null && withDb && context.isUseCaching) {
            cacheLock.withLock {
                channel = channelCache[channelUrl] ?: run {
                    getChannelFromDb(channelUrl)?.also { cachedChannel ->
                        if (addToCache) {
                            cacheChannel(cachedChannel)
                        }
                    }
                }
            }
        }
        return channel
    }

    private fun getChannelFromDb(channelUrl: String): BaseChannel? {
        return runDbJob(null) { dao -> dao.getChannel(channelUrl) }
    }

    override fun resetMessageChunk(channelUrls: List<String>) {
        Logger.debug(">> ChannelDataSource::resetMessageChunk(). channels size: ${channelUrls.size}")
        // Only channels already in memory are affected; urls not cached are silently dropped.
        val targetChannels = channelUrls.mapNotNull { channelCache[it] }
        targetChannels.forEach { channel ->
            channel.asGroupChannel { groupChannel ->
                broadcaster.forEachListener {
                    onMessageChunkReset(channel)
                }
                groupChannel.clearMessageChunk()
            }
        }
        upsertChannels(targetChannels)
    }

    override fun updateMessageCollectionLastAccessedAt(channelUrl: String) {
        Logger.debug("updateMessageCollectionLastAccessedAt: $channelUrl")
        // Only a memory-cached channel gets a new timestamp; it is then saved through
        // upsertChannel and listeners receive the instance that call returns.
        channelCache[channelUrl]?.let {
            it.messageCollectionLastAccessedAt = System.currentTimeMillis()
            val channel = upsertChannel(it)
            broadcaster.forEachListener {
                onLastAccessedAtUpdated(channel)
            }
        }
    }

    override fun hasChannel(channelUrl: String): Boolean {
        // An empty url returns false without touching the DB.
        if (channelUrl.isEmpty()) {
            return false
        }

        // A memory hit short-circuits the DB query.
        return channelCache.containsKey(channelUrl) || runDbJob(false) { dao -> dao.hasChannel(channelUrl) }
    }

    override fun getCachedChannels(): List<BaseChannel> = channelCache.values.toList()

    override fun clearCache() {
        Logger.debug(">> ChannelDataSource::clearCache()")
        // Empties memory only; database rows and message chunks are left as they are.
        channelCache.clear()
    }

    override fun clearDb(): Boolean {
        Logger.debug(">> ChannelDataSource::clearDb()")
        // Chunks are cleared and listeners notified first; the upsert inside resetAllMessageChunks
        // is then wiped by dao.clear, so the DB ends empty.
        resetAllMessageChunks()
        return runDbOperation(true, true) { dao ->
            dao.clear()
            true
        }
    }

    override fun loadChannelUrls(customTypes: List<String>): List<Pair<String, String>> {
        Logger.debug(">> ChannelDataSource::loadChannelUrls(), customTypes: $customTypes")
        return runDbJob(emptyList()) { dao ->
            dao.getChannelUrls(customTypes)
        }
    }

    override fun resetLastMessage(messagePurgeOffset: Map<String, Long>) {
        Logger.debug(">> ChannelDataSource::resetLastMessage(), messagePurgeOffset: $messagePurgeOffset")
        runDbJob(null) { dao ->
            dao.resetLastMessage(messagePurgeOffset)
        }
    }

    override fun loadChannel(channelUrl: String): BaseChannel? = getChannelFromDb(channelUrl)

    /**
     * Holds the lock for the whole batch. Payloads that throw SendbirdException are skipped with a
     * warning, so the result can be shorter than channelObjects.
     */
    override fun createChannels(channelType: ChannelType, channelObjects: List<JsonObject>): List<BaseChannel> = cacheLock.withLock {
        channelObjects.mapNotNull {
            try {
                createChannel(channelType, it, false)
            } catch (e: SendbirdException) {
                Logger.warn(">> LocalCacheManager::createChannels() failed to create channel")
                null
            }
        }
    }

    /**
     * Built from the DB row, not the in-memory instance; a stored channel that is not a
     * GroupChannel gives null.
     */
    override fun getGroupChannelSnapshot(channelUrl: String): GroupChannelSortData? {
        return runDbJob(null) { dao ->
            dao.getChannel(channelUrl)
        }?.let {
            (it as? GroupChannel) ?.let {
                GroupChannelSortData.fromGroupChannel(it)
            }
        }
    }

    private fun updateChannelFromPayload(channel: BaseChannel, payload: JsonObject, isFullPayload: Boolean) {
        Logger.debug("updateChannelPayload. channel dirty: ${channel.isDirty}, payload dirty: $isFullPayload")
        // A full payload is not applied to a channel that is not dirty. Otherwise the payload is
        // applied and isDirty takes the payload's flag, so a dirty channel given a partial payload
        // becomes non-dirty.
        if (isFullPayload && !channel.isDirty) {
            return
        }
        // The payload is applied only when the channel's own type flag agrees with channelType; a
        // mismatch or any other type changes nothing.
        when (channel.channelType) {
            ChannelType.GROUP -> {
                if (channel.isGroupChannel) {
                    val groupChannel = channel as GroupChannel
                    // a partial payload of an ephemeral channel keeps the current last message and unread counts
                    if (payload.getBooleanOrDefault("is_ephemeral", false) && !isFullPayload) {
                        // These fields are added to the passed payload object itself, so the
                        // caller's JsonObject is changed too.
                        groupChannel.lastMessage?.let {
                            payload.add("last_message", it.toJson())
                        }
                        payload.addProperty("unread_message_count", groupChannel.unreadMessageCount)
                        payload.addProperty("unread_mention_count", groupChannel.unreadMentionCount)
                    }

                    channel.updateFromJson(payload)
                    channel.isDirty = isFullPayload
                }
            }

            ChannelType.OPEN -> {
                if (channel.isOpenChannel) {
                    channel.updateFromJson(payload)
                    channel.isDirty = isFullPayload
                }
            }

            ChannelType.FEED -> {
                if (channel.isFeedChannel) {
                    channel.updateFromJson(payload)
                    channel.isDirty = isFullPayload
                }
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * If no channel passes the filter, the DAO still receives an empty list.
     */
    private fun saveChannelsToDb(cachedChannels: List<BaseChannel>, dao: ChannelDao): Boolean {
        return dao.upsertChannels(cachedChannels.filter {
            it.isGroupOrFeed && context.isUseCaching
        })
    }
}
