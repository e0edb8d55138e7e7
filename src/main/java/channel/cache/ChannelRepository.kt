/*
 * Contract of the channel cache, covering listener registration, channel creation and upsert,
 * lookup, deletion and resets. It works with both the memory cache and the database.
 */
package channel.cache

import app.channel.sync.GroupChannelSortData
import app.groupchannel.BaseChannel
import app.groupchannel.ChannelType
import app.groupchannel.GroupChannel
import com.google.gson.JsonObject
import listeners.ChannelCacheSource

/**
 * The channel cache: channels in memory, written through to the local database.
 */
internal interface ChannelRepository : ChannelCacheSource<ChannelListener> {
    /**
     * Only the group channels of the cache are listed here.
     */
    val allGroupChannels: List<GroupChannel>

    fun addListener(listener: ChannelListener)

    fun registerListener(key: String, listener: ChannelListener, isInternal: Boolean)

    /** Subscribes the listener under the key, as [registerListener] does. */
    override fun dispatch(key: String, listener: ChannelListener, onUiThread: Boolean) = registerListener(key, listener, onUiThread)

    fun loadAllChannels(): List<BaseChannel>

    fun createChannel(channelType: ChannelType, payload: JsonObject, isFullPayload: Boolean): BaseChannel

    /**
     * Unless the caller narrows it, an upsert goes to both memory and the database. The returned
     * channel is the one the cache ends up holding.
     */
    fun upsertChannel(channel: BaseChannel, upsertType: ChannelUpsertType = ChannelUpsertType.MEMORY_AND_DB): BaseChannel

    /**
     * The Int result is the count the implementation reports for the deletion.
     */
    fun deleteChannels2(channelUrls: List<String>, isNotifyUpdateChannel: Boolean = false): Int

    fun upsertChannels(channels: List<BaseChannel>, upsertType: ChannelUpsertType = ChannelUpsertType.MEMORY_AND_DB): List<BaseChannel>

    /**
     * By default a lookup falls back to the database and keeps what it finds in memory; passing
     * false skips either step.
     */
    fun getChannel(channelUrl: String, withDb: Boolean = true, addToCache: Boolean = true): BaseChannel?

    /** The channel from memory, else from the database (then kept in memory). */
    fun getChannelFromCache(channelUrl: String): BaseChannel? = getChannel(channelUrl)

    fun resetMessageChunk(channelUrls: List<String>)

    fun updateMessageCollectionLastAccessedAt(channelUrl: String)

    fun hasChannel(channelUrl: String): Boolean

    fun getCachedChannels(): List<BaseChannel>

    fun clearCache()

    /**
     * Clearing the memory cache is the same call as clearCache.
     */
    fun clearMemoryCache() = clearCache()

    /**
     * The Boolean result tells the caller whether clearing the database worked.
     */
    fun clearDb(): Boolean

    /** (channel url, custom type) of the cached channels of the given custom types. */
    fun loadChannelUrls(customTypes: List<String>): List<Pair<String, String>>

    /**
     * The map is keyed by channel URL, and each value is that channel's purge offset.
     */
    fun resetLastMessage(messagePurgeOffset: Map<String, Long>)

    fun loadChannel(channelUrl: String): BaseChannel?

    fun createChannels(channelType: ChannelType, channelObjects: List<JsonObject>): List<BaseChannel>

    /**
     * Callers can check this before relying on the database.
     */
    fun isDbReady(): Boolean

    /**
     * The snapshot is null when the URL has no group channel to report.
     */
    fun getGroupChannelSnapshot(channelUrl: String): GroupChannelSortData?
}
