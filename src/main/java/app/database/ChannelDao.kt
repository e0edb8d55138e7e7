/*
 * The abstract methods do the storage work. The defaulted methods at the end only forward to them
 * under the names the channel data source calls, so an implementation supplies only the abstract
 * methods and keeps their return values as documented.
 */
package app.database

import app.groupchannel.BaseChannel

/**
 * The cached channels table.
 */
internal interface ChannelDao {
    /** Stores the channel; returns the row id (0 when the channel is not stored). */
    fun upsert(channel: BaseChannel): Long

    /** Stores the channels in one transaction; false when there was nothing to store. */
    fun upsertAll(channels: Collection<BaseChannel>): Boolean

    /** Drops the last message of channels whose last message lies before their purge offset. */
    fun resetLastMessage(messagePurgeOffset: Map<String, Long>)

    /**
     * Returns null when no stored channel has this url.
     */
    fun getChannel(channelUrl: String): BaseChannel?

    /** The (url, custom type) pairs of the stored channels with one of the custom types. */
    fun loadChannelUrls(customTypes: List<String>): List<Pair<String, String>>

    /** Deletes the channels; returns the number of rows deleted. */
    fun deleteAll(channelUrls: List<String>): Int

    fun clear()

    /**
     * Returns every stored channel; getAllChannels gives the same list.
     */
    fun fetchAll(): List<BaseChannel>

    fun hasChannel(channelUrl: String): Boolean

    // The names the channel data source calls.
    fun getAllChannels(): List<BaseChannel> = fetchAll()

    fun upsertChannel(channel: BaseChannel): Long = upsert(channel)

    fun upsertChannels(channels: Collection<BaseChannel>): Boolean = upsertAll(channels)

    fun deleteChannels(channelUrls: List<String>): Int = deleteAll(channelUrls)

    /** (url, custom type) of the stored channels with one of the custom types. */
    fun getChannelUrls(customTypes: List<String>): List<Pair<String, String>> = loadChannelUrls(customTypes)
}
