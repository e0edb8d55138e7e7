/*
 * Fetches the group channel list page by page, using the query's filters and token. Each page's
 * channels are upserted into the cache, and their URLs are reported to the listener with the new
 * token and hasNext. fetchNextBlocking advances query.token and clears query.hasNext when no next
 * token comes back. The query object therefore carries the paging state between pages and between
 * runs. On error 400111 the query is reset and paging restarts from the first page.
 */
package app.sync

import api.client.OkHttpType
import app.channel.query.GroupChannelListQuery
import app.channel.request.ChannelListRequest
import app.channel.sync.ChannelEventProcessor
import app.channel.sync.getSyncedChannelTokenKey
import logging.LogCategory
import logging.Logger2 as Logging
import app.sendbird.util.ApiResult
import app.sendbird.util.JsonUtils
import app.session2.SessionState
import cache.ChannelCache
import channel.cache.ChannelUpsertType
import com.google.gson.JsonObject
import com.sendbird.android.exception.SendbirdException

class ChannelSync(context: SessionState, channelManager: ChannelEventProcessor, val query: GroupChannelListQuery, private val syncTag: String, private val keepInMem: Boolean) :
    BaseSync(context, channelManager) {

    /**
     * Passed to setExplicit on every request; setUseCache changes it for requests built
     * afterwards.
     */
    private var useCache = true
    private var retryCount = 0


    @Throws(SendbirdException::class)
    private fun fetchNextBlocking(): List<String>
    {
        Logging.debug(LogCategory.CHANNEL_SYNC,">> ChannelSync[$syncTag]::nextBlocking()" + ". hasNext: ${query.hasNext}, token: ${query.token}")
        // Every filter is read from the query on each call, so changes made to the query between
        // pages affect the next request.
        val channelListRequest =
            ChannelListRequest(
                query.token, query.limit, query.includeEmpty, query.includeFrozen, query.order.value, query.metaDataOrderKeyFilter,
                query.params.userIds, query.params.filterMode, query.userIdsIncludeFilterQueryType,
                query.searchQuery, query.searchFields, query.customTypeStartsWithFilter, query.myMemberStateFilter,
                query.channelUrlsFilter, query.channelNameContainsFilter, query.customTypesFilter,
                query.includeMetadata, query.superChannelFilter, query.publicChannelFilter, query.unreadChannelFilter, query.hiddenChannelFilter,
                query.metaDataKey, query.metaDataValues, query.metaDataValueStartsWith,
                query.includeParticipated, query.createdAfter, query.createdBefore, false,
                context.currentUserId, OkHttpType.BACK_SYNC)

        // Apply cache option
        channelListRequest.setExplicit(useCache)
        return requestOrThrow(channelListRequest).run {
            when(this) {
                is ApiResult.ApiSuccess -> {
                    val jsonObject = this.value as JsonObject
                    // A missing "next" reads as "", which marks the last page; query.token is
                    // still set to "". For example, next="" makes hasNext false, isContinuable
                    // then returns false, and the run ends DONE.
                    val nextQueryToken: String = JsonUtils.getString(jsonObject, "next", "")
                    if (nextQueryToken.isEmpty()) {
                        query.hasNext = false
                    }
                    query.token = nextQueryToken
                    val timestamp = JsonUtils.getLong(jsonObject, "ts")
                    val channelsJson = JsonUtils.getJsonObjectList(jsonObject, "channels", emptyList())
                    channelsJson.forEach {
                        JsonUtils.setLong(it, "ts", timestamp)
                    }

                    // The URLs returned by the upsert become this page's result.
                    channelManager.upsertChannelsFromJson(channelsJson, if(keepInMem) ChannelUpsertType.MEMORY_AND_DB else ChannelUpsertType.DB)

                }
                is ApiResult.ApiError -> throw this.exception
            }
        }
    }

    /**
     * Clears the in-memory token and the stored token kept under the key for this query order.
     * Setting hasNext to true makes the loop fetch again from the first page.
     */
    private fun resetQuery() {
        query.token = ""
        ChannelCache.putString(query.order.getSyncedChannelTokenKey(),"")
        query.hasNext = true
    }


    override val logTag: String
        get() = ChannelSync::class.simpleName ?: ""

    @Synchronized
    @Throws(SendbirdException::class)
    override fun run2(listener: Listener?) {
        Logging.info(LogCategory.CHANNEL_SYNC,"[$syncTag] query order: ${query.order}, limit: ${query.limit}, hasNext: ${query.hasNext}")
        setLifeCycle(LifeCycle.RUNNING)
        try {
            // While there are more to fetch
            while (isContinuable()) {
                // On 400111 this yields null, and continue starts the next pass from the reset
                // query. These restarts are not counted.
                val channels: List<String> = kotlin.runCatching { fetchNextBlocking() }.getOrElse {
                    if ((it as? SendbirdException)?.errorCode == 400111) {
                        // Reset token and try again.
                        resetQuery()
                        null
                    } else {
                        // rethrow other errors.
                        throw if (it is Exception) SendbirdException(it) else it
                    }
                } ?: continue
                ++retryCount
                Logging.info(LogCategory.CHANNEL_SYNC,"[$syncTag] next() result list : ${channels.size}, hasNext: ${query.hasNext}, token: ${query.token}")
                // The listener receives this page's URLs, the token after this page, and hasNext.
                listener?.onResult(ChannelSyncResult(channels, query.token, query.hasNext))
            }
        }
        finally {
            // DONE only when the server reported the last page. Stopping for any other reason
            // gives DISPOSED: caching off, dispose, or an exception.
            if (!query.hasNext) {
                setLifeCycle(LifeCycle.DONE)
            } else {
                setLifeCycle(LifeCycle.DISPOSED)
            }
        }
        Logging.info(LogCategory.CHANNEL_SYNC,"[$syncTag] Finished running")

        return
    }

    override fun isContinuable(): Boolean {
        Logging.debug(LogCategory.CHANNEL_SYNC,"lifeCycle: $currentLifeCycle, useCache: ${context.isUseCaching}, hasNext: ${query.hasNext}")
        // Turning caching off stops the sync before the next page, and a finished query stops it
        // too; the base check still throws once the job has finished.
        return super.isContinuable() && context.isUseCaching && query.hasNext
    }

    fun setUseCache(use: Boolean) {
        useCache = use
    }

    override fun toString(): String {
        return "ChannelSync(query=$query) ${super.toString()}"
    }


}
