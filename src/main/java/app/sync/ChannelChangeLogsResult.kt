/*
 * Turns one change-log response into a result, writing the cache as a side effect. fromJson stamps
 * each updated channel with the response "ts" and upserts them: to memory and DB when keepInMem is
 * set, otherwise to DB only. It then reads them back from the cache, so the returned channels are
 * the cached objects. Deleted URLs are removed from the cache. has_more and the next token are
 * passed through for paging.
 */
package app.sync

import app.channel.sync.ChannelEventProcessor
import app.groupchannel.GroupChannel
import logging.Logger2 as Logging
import app.sendbird.util.JsonUtils
import channel.cache.ChannelUpsertType
import com.google.gson.JsonObject

data class ChannelChangeLogsResult(val updatedChannels: List<GroupChannel>,
                                   val updatedChannelUrls : List<String>,
                                   val deletedChannelUrls : List<String>,
                                   val hasMore: Boolean,
                                   val token: String?
)
{
    companion object Factory
    {
        fun fromJson(
            channelManager: ChannelEventProcessor,
            jsonObject: JsonObject,
            keepInMem: Boolean
        ): ChannelChangeLogsResult {

            Logging.debug("ChannelChangeLogsResult::newInstance(keepInMem=$keepInMem): $jsonObject")

            // Apply timestamp to updated channels
            val ts = JsonUtils.getLong(jsonObject, "ts")
            // A missing "updated" array gives an empty list, so nothing is upserted.
            val updatedChannelsJson = JsonUtils.getJsonObjectList(jsonObject, "updated", emptyList())
            // Channels are stamped only when the response has a "ts"; otherwise the channel JSON
            // is left as it is.
            if (ts != null) {
                updatedChannelsJson.forEach {
                    it.addProperty("ts", ts)
                }
            }
            val updatedChannelUrls = channelManager.upsertChannelsFromJson(updatedChannelsJson, if (keepInMem) ChannelUpsertType.MEMORY_AND_DB else ChannelUpsertType.DB)

            // We load channels from cache(memory or db) to create updatedChannels.
            val updatedChannels =
                updatedChannelUrls.mapNotNull { channelManager.channelCache.getChannelFromCache(it) }
                    .filterIsInstance<GroupChannel>()
                    .let { it to updatedChannelUrls }

            val deletedChannelUrls = JsonUtils.getStringList(jsonObject, "deleted", emptyList())
            channelManager.channelCache.deleteChannels2(deletedChannelUrls, false)


            val hasMore = JsonUtils.getBoolean(jsonObject, "has_more", false)
            // The token is null when "next" is absent; the caller treats a null or empty token as
            // the end of paging.
            val token = JsonUtils.getString(jsonObject, "next")

            return ChannelChangeLogsResult(updatedChannels.first, updatedChannels.second, deletedChannelUrls, hasMore, token)
        }
    }

}
