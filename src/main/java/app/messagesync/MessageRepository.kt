/*
 * Loads pages of one channel's messages for one set of list params, from the local cache, from the
 * server, or from the cache again when a server load fails, and runs message and poll change-log
 * syncs in the background. The public load methods reach loadMessages or loadMessagesWithoutCache.
 * The first serves the cache only when caching is on and the channel's message chunk both contains
 * the timestamp and covers the cached result. The second fetches through messageManager, upserts
 * the fetched messages into the channel cache and queues a FetchedChunksSync when the fetch is
 * continuous. Each change-log request disposes the previous sync object before running the new
 * one, and dispose() stops both syncs and both executors.
 */
package app.messagesync

import app.channel.sync.ChannelEventProcessor
import app.groupchannel.BaseChannel
import app.groupchannel.invokeOnChannel
import app.message.BaseMessage
import app.message.MessageFactory
import app.message.request.GroupMessageGapRequest
import app.message.request.MessageSource
import app.session2.SessionState
import app.sync.FetchedChunksSync
import app.sync.MessageChangeLogsResult
import app.sync.MessageChangeLogsSync
import app.sync.PollChangeLogsResult
import app.sync.PollChangeLogsSync
import app.sync.SyncType
import app.dbconfig.TokenDataSource
import channel.cache.HugeGapResult
import com.sendbird.android.exception.SendbirdException
import logging.Logger2 as Logger
import params.GapCheckParams
import params.MessageChangeLogsParams
import params.MessageListParams
import params.copyWithoutFilter
import params.toRangeString
import app.sendbird.util.ApiResult
import app.sendbird.util.ExecutorFactory
import app.util.SendResult
import util.ExecutorUtils.execute
import app.sendbird.util.JsonUtils
import com.google.gson.JsonObject
import app.sendbird.util.JsonUtils.getBoolean
import java.util.concurrent.ExecutorService

/**
 * Holds one channel and one MessageListParams for its whole life. Each load copies params before
 * changing page sizes, so the shared params object is never changed here.
 */
internal class MessageRepository(
    private val context: SessionState,
    private val channel: BaseChannel,
    private val params: MessageListParams,
    private val channelManager: ChannelEventProcessor,
    private val messageManager: CachingJobs,
) {
    /**
     * Single-thread executor, so message change-log runs queued by successive requests never
     * overlap.
     */
    private val messageChangeLogExecutor: ExecutorService = ExecutorFactory.createSingleThreadExecutor("mr-mcle")
    private val pollChangeLogExecutor: ExecutorService = ExecutorFactory.createSingleThreadExecutor("mr-pcle")
    /**
     * The latest message change-log sync. Queued tasks read this field when they run, not when
     * they are queued, so they pick up a newer sync or find null after dispose.
     */
    private var changeLogSync: MessageChangeLogsSync? = null
    private var pollChangeLogSync: PollChangeLogsSync? = null

    /**
     * Reads both directions around ts from the cache using the full params. oneMoreForGap becomes
     * checkHasNext, which adds a second cache query to work out hasNext.
     */
    fun loadPreviousAndNextFromCache(ts: Long, oneMoreForGap: Boolean): MessagePage {
        Logger.dev(">> MessageRepository::loadPreviousAndNextFromCache(). checkHasNext: $oneMoreForGap")

        return loadMessagesFromCache(ts, channel, params, oneMoreForGap)
    }

    /**
     * Walks forward from tsStart in inclusive pages of 200 until a page comes back short, and
     * gathers every cached message from that point on.
     */
    fun loadAllNextFromCache(tsStart: Long): List<BaseMessage> {
        Logger.dev(">> MessageRepository::loadNextFromCacheByEnd() ts=$tsStart")
        var loadTimestamp = tsStart
        val results = mutableListOf<BaseMessage>()
        while (true) {
            val loadParam = params.copy()
            loadParam.previousResultSize = 0
            loadParam.nextResultSize = 200
            loadParam.isInclusive = true
            val page = loadMessagesFromCache(loadTimestamp, channel, loadParam, false)
            val result = page.messages
            // Each page after the first is inclusive and starts at the previous page's last
            // createdAt, so messages at that exact time can come back twice. For a page starting
            // at 500, a message at 500 whose id is already in results is dropped. One at 500 with
            // a new id, or any message after 500, is kept.
            results.addAll(result.filter { m -> m.createdAt != loadTimestamp || results.none { it.messageId == m.messageId } })

            // The loop goes on only while countNotEqual for the page reaches the page size of 200,
            // and stops at the first page below that.
            if (loadParam.countNotEqual(result, loadTimestamp) >= loadParam.nextResultSize) {
                // The next page starts at the last message's timestamp. That message is fetched
                // again and skipped when appended, since it is already in results.
                loadTimestamp = result.last().createdAt
            } else {
                break
            }
        }
        return results
    }

    /**
     * Goes straight to the server path with the full params in both directions, even when caching
     * is on.
     */
    fun loadPreviousAndNextWithoutCache(
        ts: Long,
        oneMoreForGap: Boolean,
        source: MessageSource,
    ): MessageLoadResult {
        Logger.dev(">> MessageRepository::loadPreviousAndNextWithoutCache()")
        return loadMessagesWithoutCache(channel, ts, params, oneMoreForGap, source)
    }

    /**
     * bypassCache is false, so the cache is tried first whenever the session has caching on.
     */
    fun loadNext(ts: Long, limit: Int, checkHasNext: Boolean, source: MessageSource): MessageLoadResult {
        Logger.dev(">> MessageRepository::loadNext()")
        return loadNextMessages(ts, false, limit, checkHasNext, source)
    }

    /**
     * limit defaults to the params' previous size and becomes the only page size for this backward
     * load.
     */
    fun loadPrevious(
        ts: Long,
        limit: Int = params.previousResultSize,
        source: MessageSource,
    ): MessageLoadResult {
        Logger.dev(">> MessageRepository::loadPrevious()")
        return loadPreviousMessages(ts, false, limit, source)
    }

    /**
     * The new sync is swapped in on the caller's thread, and the old one is disposed, before the
     * run is queued. If two requests come in quickly, both queued tasks run whichever sync is
     * current when they start.
     */
    fun requestMessageChangeLogs(
        tokenDataSource: TokenDataSource,
        callback: MessageCallback?,
    ) {
        Logger.dev(">> MessageRepository::requestMessageChangeLogs()")

        val syncNew = MessageChangeLogsSync(
            context,
            channelManager, channel,
            MessageChangeLogsParams.create(params),
            tokenDataSource,
        )
        replaceChangeLogSync(syncNew)

        // If dispose() has already shut the executor down, this queues nothing. Any queued task
        // that finds changeLogSync null returns without calling the callback.
        execute(messageChangeLogExecutor) {
            runMessageChangeLogs(callback)
        }
    }

    /**
     * Only a SendbirdException becomes a FailureResult for the callback. Any other exception
     * thrown by the sync is not caught here.
     */
    private fun runMessageChangeLogs(callback: MessageCallback?) {
        try {
            // The result is cast to MessageChangeLogsResult, which assumes run2 on this sync type
            // always delivers that type.
            changeLogSync?.run2 { changeLogs ->
                applyMessageChanges(callback, changeLogs as MessageChangeLogsResult)
            }
        } catch (e: SendbirdException) {
            Logger.e(e)
            callback?.onResult(SendResult.FailureResult(e))
        }
    }

    /**
     * Splits updated messages by params.matches. Matching ones are returned as updates with the
     * payload filter applied. Non-matching ones are reported as deleted, so the caller drops
     * messages that no longer fit the list.
     */
    private fun applyMessageChanges(callback: MessageCallback?, changeLogs: MessageChangeLogsResult) {
        Logger.dev("++ updatedMessages size=${changeLogs.updatedMessages.size}, deletedMessageIds size=${changeLogs.deletedMessageIds.size}, token=${changeLogs.token}")

        val messagePartition = changeLogs.updatedMessages.partition { message ->
            params.matches(message)
        }
        val upsertedMessages = messagePartition.first
        val deletedMessages = messagePartition.second

        // Erases invalid messages
        val deletedMessageIds = changeLogs.deletedMessageIds + deletedMessages.map { it.messageId }

        MessageCacheUpdater.updateMessageTokens(params, upsertedMessages)
        callback?.onResult(
            SendResult.StringSyncToken(
                changeLogs.copy(
                    updatedMessages = upsertedMessages,
                    deletedMessageIds = deletedMessageIds,
                ),
            ),
        )
    }

    /**
     * Same flow as requestMessageChangeLogs, but on its own executor and sync field, and with no
     * params, so poll and message change logs run independently.
     */
    fun requestPollChangeLogs(
        tokenDataSource: TokenDataSource,
        callback: PollCallback?,
    ) {
        Logger.dev(">> MessageRepository::requestPollChangeLogs()")

        val syncNew = PollChangeLogsSync(
            context,
            channelManager,
            channel,
            tokenDataSource,
        )

        replacePollChangeLogSync(syncNew)

        execute(pollChangeLogExecutor) {
            runPollChangeLogs(callback)
        }
    }

    private fun runPollChangeLogs(callback: PollCallback?) {
        try {
            pollChangeLogSync?.run2 { changeLogs ->
                applyPollChanges(callback, changeLogs as PollChangeLogsResult)
            }
        } catch (e: SendbirdException) {
            Logger.e(e)
            callback?.onResult(SendResult.FailureResult(e))
        }
    }

    /**
     * Poll change logs are passed to the callback unchanged, with no filtering by params.
     */
    private fun applyPollChanges(callback: PollCallback?, changeLogs: PollChangeLogsResult) {
        Logger.dev("++ updatedPolls size=${changeLogs.updatedPolls.size}, deletedPollIds size=${changeLogs.deletedPollIds.size}, token=${changeLogs.token}")

        callback?.onResult(
            SendResult.StringSyncToken(changeLogs)
        )
    }

    /**
     * The old sync is disposed before the field changes, so at most one sync is live per kind.
     * Passing null only clears the field.
     */
    private fun replaceChangeLogSync(newSync: MessageChangeLogsSync?) {
        changeLogSync?.dispose()
        changeLogSync = newSync
    }

    private fun replacePollChangeLogSync(newSync: PollChangeLogsSync?) {
        pollChangeLogSync?.dispose()
        pollChangeLogSync = newSync
    }

    /**
     * Returns (true, null) when the server reports a huge gap. Otherwise it returns (false,
     * result) with the messages on both sides of the gap. An API error is rethrown, and get()
     * blocks the calling thread until the request finishes.
     */
    fun checkHugeGap(hugeGapParams: GapCheckParams): kotlin.Pair<Boolean, HugeGapResult?> {
        Logger.dev(">> MessageRepository::checkHugeGap(). params: $hugeGapParams")

        // With caching on, the filter is removed so the request returns messages that can be
        // stored in the cache whatever this list filters on.
        val loadParams = if (context.isUseCaching) params.copyWithoutFilter() else params
        val useCaching = context.isUseCaching

        val gapCheckRequest = GroupMessageGapRequest(
            loadParams,
            hugeGapParams,
            useCaching,
            context.currentUserId
        )
        when (val result = context.requestManager.send(gapCheckRequest).get()) {
            is ApiResult.ApiSuccess -> {
                val data = result.value as JsonObject
                val isHugeGap = JsonUtils.getBoolean(data, "is_huge_gap", false)

                if (isHugeGap) {
                    return true to null
                }

                val prevMessages = JsonUtils.getJsonObjectList(data, "prev_messages", emptyList())
                    .mapNotNull { messageJson ->
                        MessageFactory.createFromJson(
                            context,
                            channelManager,
                            messageJson,
                            channel.url,
                            channel.channelType
                        )
                    }

                val nextMessages = JsonUtils.getJsonObjectList(data, "next_messages", emptyList())
                    .mapNotNull { messageJson ->
                        MessageFactory.createFromJson(
                            context,
                            channelManager,
                            messageJson,
                            channel.url,
                            channel.channelType
                        )
                    }

                val prevHasMore = getBoolean(data, "prev_hasmore", false)
                val nextHasMore = getBoolean(data, "next_hasmore", false)

                val messages = mutableListOf<BaseMessage>()
                // Only syncable channels write to the cache, so messages stays empty for other
                // channels. It holds each upsert's newMessage value, prev side first.
                if (channel.isSyncable) {
                    if (prevMessages.isNotEmpty()) {
                        messages.addAll(channelManager.channelCache.upsertMessages(channel, prevMessages).second.map { it.newMessage })
                    }

                    if (nextMessages.isNotEmpty()) {
                        messages.addAll(channelManager.channelCache.upsertMessages(channel, nextMessages).second.map { it.newMessage })
                    }
                }

                // The payload filter is applied to the parsed lists after they are upserted, and
                // these are the lists returned to the caller as prev and next messages.
                MessageCacheUpdater.updateMessageTokens(params, prevMessages)
                MessageCacheUpdater.updateMessageTokens(params, nextMessages)

                // The server's continuity flags count only when caching is on, so with caching off
                // no chunk is built and no fetch sync is queued.
                val prevContinuous =
                    useCaching && getBoolean(data, "is_continuous_prev_messages", false)
                val nextContinuous =
                    useCaching && getBoolean(data, "is_continuous_next_messages", false)

                Logger.i("prevContinuous: $prevContinuous, nextContinuous: $nextContinuous")

                // A chunk is built only for a continuous side. A null from MessageChunk.create
                // adds nothing.
                val chunks = mutableListOf<MessageChunk>()
                if (prevContinuous) {
                    MessageChunk.create(prevMessages)?.let {
                        chunks += it
                    }
                }
                if (nextContinuous) {
                    MessageChunk.create(nextMessages)?.let {
                        chunks += it
                    }
                }
                // Whether the fetch sync was queued is not used here. The continuity flags
                // returned to the caller come from the server response alone.
                if (chunks.isNotEmpty()) {
                    sendFetchRequest(chunks)
                } else {
                    onEmptyResult(hugeGapParams.nextStartTs, loadParams)
                }
                val hugeGapResult = HugeGapResult(
                    prevMessages,
                    nextMessages,
                    prevHasMore,
                    nextHasMore,
                    messages,
                    prevContinuous,
                    nextContinuous,
                )

                return false to hugeGapResult
            }
            is ApiResult.ApiError -> {
                throw result.exception
            }
        }
    }

    /**
     * Each sync is disposed, and replace then disposes it again before clearing the field. After
     * this, tasks still queued find null fields. shutdownNow drops tasks that have not started and
     * interrupts a running one.
     */
    fun dispose() {
        Logger.dev(">> MessageRepository::dispose()")

        changeLogSync?.dispose()
        replaceChangeLogSync(null)
        messageChangeLogExecutor.shutdownNow()

        pollChangeLogSync?.dispose()
        replacePollChangeLogSync(null)
        pollChangeLogExecutor.shutdownNow()
    }

    /**
     * Backward-only inclusive page: next size 0, previous size limit. The cache path is taken only
     * when caching is on and bypassCache is false.
     */
    private fun loadPreviousMessages(ts: Long, bypassCache: Boolean, limit: Int, source: MessageSource): MessageLoadResult {
        val loadParam = params.copy()

        loadParam.nextResultSize = 0
        loadParam.isInclusive = true
        loadParam.previousResultSize = limit
        if (context.isUseCaching && !bypassCache) {
            return loadMessages(channel, ts, loadParam, false, source)
        } else {
            return loadMessagesWithoutCache(channel, ts, loadParam, false, source)
        }
    }

    private fun loadNextMessages(
        ts: Long,
        bypassCache: Boolean,
        limit: Int,
        checkHasNext: Boolean,
        source: MessageSource,
    ): MessageLoadResult {
        // Forward-only inclusive page: previous size 0, next size limit.
        val loadParam = params.copy().apply {
            previousResultSize = 0
            isInclusive = true
            nextResultSize = limit
        }
        if (context.isUseCaching && !bypassCache) {
            return loadMessages(channel, ts, loadParam, checkHasNext, source)
        } else {
            return loadMessagesWithoutCache(channel, ts, loadParam, checkHasNext, source)
        }
    }

    /**
     * Tries the cache first and falls back to the server. If the server fails while caching is on,
     * it returns the cached page marked Partial(false) instead of throwing.
     */
    private fun loadMessages(
        channel: BaseChannel,
        ts: Long,
        loadParams: MessageListParams,
        checkHasNext: Boolean,
        source: MessageSource,
    ): MessageLoadResult {
        Logger.i(">> MessageRepository::loadMessages(), checkHasNext: $checkHasNext")
        val chunk = channel.invokeOnChannel { it.messageChunk }

        // The cache is trusted only when the channel's chunk contains ts and coversAll accepts the
        // cached messages. If the chunk is null or ts lies outside it, the server is called.
        if (context.isUseCaching && chunk != null && chunk.containsTimestamp(ts)) {
            val cachePage = loadMessagesFromCache(ts, channel, loadParams, checkHasNext)
            val result = cachePage.messages
            Logger.dev(">> MessageRepository::loadMessages(). result: $cachePage")

            if (chunk.coversAll(result)) {
                var cacheHit = true

                // Forward check: with nextResultSize 20 and ts 1000, a cache page holding only 15
                // messages newer than 1000 counts as a miss.
                if (loadParams.nextResultSize > 0) {
                    val countResult = result.count { it.createdAt > ts }
                    if (countResult < loadParams.nextResultSize) {
                        Logger.dev(">> MessageRepository::loadMessages(). message in chunk less than limit.")
                        cacheHit = false
                    }
                }

                var cachePrevHasMore: Boolean? = null
                // Backward check: with previousResultSize 30, a page with at least 30 older
                // messages is a hit with prevHasMore true. With only 10 older messages, it is a
                // hit with prevHasMore false if the chunk's prevSyncDone is set, and a miss
                // otherwise.
                if (loadParams.previousResultSize > 0) {
                    cachePrevHasMore = true
                    val countResult = result.count { it.createdAt < ts }
                    if (countResult < loadParams.previousResultSize) {
                        // previous result size less than limit, generate hasMore value from chunk.
                        if (chunk.prevSyncDone) {
                            cachePrevHasMore = false
                        } else {
                            Logger.i(">> MessageRepository::loadMessages(). prev message in chunk less than limit && prevsync is not finished.")
                            cacheHit = false
                        }
                    }
                }

                if (cacheHit) {
                    Logger.dev(">> MessageRepository::loadMessages() cache hit!")
                    return MessageLoadResult(
                        cacheStatus = CacheStatus.Partial(true),
                        messagePage = cachePage,
                        hugeGapDetected = false,
                        continuousSynced = false,
                        prevHasMoreFromCache = cachePrevHasMore
                    )
                }
            }
        }

        // cache miss
        return try {
            // The exception is rethrown when caching is off. Only with caching on is the cache
            // read again, with prevHasMoreFromCache left null because no hasMore can be derived.
            loadMessagesWithoutCache(channel, ts, loadParams, checkHasNext, source).apply {
                Logger.dev("++ loadMessagesWithoutCache result size : $messagePage")
            }
        } catch (e: Exception) {
            if (!context.isUseCaching) {
                throw e
            } else {
                MessageLoadResult(
                    cacheStatus = CacheStatus.Partial(false),
                    messagePage = loadMessagesFromCache(ts, channel, loadParams, checkHasNext),
                    hugeGapDetected = false,
                    continuousSynced = false,
                    prevHasMoreFromCache = null
                ).apply {
                    Logger.dev("++ loadMessagesFromCache result: $messagePage")
                }
            }
        }
    }

    /**
     * Always marks the result CacheStatus.Complete. It upserts every fetched message whether or
     * not the channel is syncable, and returns the fetched page as the message page.
     */
    private fun loadMessagesWithoutCache(
        channel: BaseChannel,
        ts: Long,
        originalParams: MessageListParams,
        checkHasNext: Boolean,
        source: MessageSource,
    ): MessageLoadResult {
        Logger.dev(">> MessageRepository::loadMessagesWithoutCache(). ts: $ts, checkHasNext: $checkHasNext")
        // With caching on, the fetch drops the filter so the cache receives unfiltered messages.
        // originalParams is still used for the payload filter below.
        val loadParams = if (context.isUseCaching) originalParams.copyWithoutFilter() else originalParams
        val chunk = channel.invokeOnChannel { groupChannel -> groupChannel.messageChunk }
        // listQuery is true only when both directions are requested.
        val listQuery = loadParams.nextResultSize > 0 && loadParams.previousResultSize > 0
        // toChunk is true when there is no chunk yet, when ts lies inside the chunk, or for a
        // two-way load. It is false only for a one-way load outside an existing chunk.
        val toChunk = chunk == null || chunk.containsTimestamp(ts) || listQuery
        val fetchResult = messageManager.fetchMessages(
            channel,
            SendResult.FailureResult(ts),
            loadParams,
            source,
            toChunk,
            checkHasNext
        )
        Logger.i("loadParam: ${loadParams.toRangeString()}. result: $fetchResult")

        var continuousSynced = false
        val fetchedMessages = fetchResult.messages

        // A null isContinuous counts as not continuous, so no chunk update is queued.
        if (fetchResult.isContinuous == true) {
            // update chunk
            val prevSyncDone = loadParams.previousResultSize > 0 &&
                fetchedMessages.size < loadParams.previousResultSize
            MessageChunk.create(fetchedMessages, prevSyncDone)?.let {
                continuousSynced = sendFetchRequest(listOf(it))
            }
        } else {
            onEmptyResult(ts, loadParams)
        }

        // Example: with previousResultSize 30, ts 1000 and 30 fetched messages older than 1000,
        // prevHasMore is true. With 29 it is false. When no backward page was requested it stays
        // null.
        val prevHasMore = if (loadParams.previousResultSize > 0) {
            fetchedMessages.count { it.createdAt < ts } >= loadParams.previousResultSize
        } else {
            null
        }

        Logger.dev(">> MessageRepository::loadMessagesWithoutCache. messages: ${fetchedMessages.size}")

        val upsertMessages = if (fetchedMessages.isNotEmpty()) {
            channelManager.channelCache.upsertMessages(channel, fetchedMessages).second.map { it.newMessage }
        } else {
            emptyList()
        }
        Logger.dev(">> MessageRepository::loadMessagesWithoutCache. upsertResults: ${upsertMessages.size}")
        // The filter comes from originalParams, so returned messages match the caller's payload
        // settings even though the fetch ignored the filter.
        MessageCacheUpdater.updateMessageTokens(originalParams, fetchedMessages)

        return MessageLoadResult(
            cacheStatus = CacheStatus.Complete,
            messagePage = fetchResult,
            upsertResults = upsertMessages,
            hugeGapDetected = false,
            continuousSynced = continuousSynced,
            prevHasMoreFromCache = prevHasMore
        )
    }

    /**
     * The params argument shadows the class field. With caching off it returns an empty page
     * without reading the cache.
     */
    private fun loadMessagesFromCache(ts: Long, channel: BaseChannel, params: MessageListParams, checkHasNext: Boolean): MessagePage {
        Logger.dev(">> MessageRepository::loadMessagesFromCache(). checkHasNext; $checkHasNext")

        val listQuery = params.nextResultSize > 0

        // The second query exists only to decide hasNext. It is used only when next messages are
        // requested and checkHasNext is set.
        val oneMoreParams = if (listQuery && checkHasNext) {
            // oneMoreParams has params.nextResultSize + 1
            params.copy().apply { nextResultSize = params.nextResultSize + 1 }
        } else {
            params
        }
        Logger.dev(">> MessageRepository::loadMessagesFromCache(). requestSize: [${params.previousResultSize}, ${params.nextResultSize}], oneMoreParamsSize: [${oneMoreParams.previousResultSize}, ${oneMoreParams.nextResultSize}]")

        if (!context.isUseCaching) {
            return MessagePage(emptyList())
        }

        val messageResult = channelManager.channelCache.loadMessages(ts, channel, params, context.callbacks.isMemberInfoEnabled)
        Logger.dev(">> MessageRepository::loadMessagesFromCache(). list: ${messageResult.size}")

        MessageCacheUpdater.updateMessageTokens(params, messageResult)

        return if (listQuery && checkHasNext) {
            val oneMoreResult = channelManager.channelCache.loadMessages(ts, channel, oneMoreParams, context.callbacks.isMemberInfoEnabled)
            Logger.dev("messages count: ${messageResult.size}, oneMore messages count: ${oneMoreResult.size}")
            // Example: nextResultSize 20 returns 20 messages and the one-more query returns 21, so
            // hasNext is true. Equal sizes mean nothing exists past the page.
            val hasNext = messageResult.size != oneMoreResult.size
            MessagePage(messageResult, hasNext)
        } else {
            MessagePage(messageResult)
        }
    }

    /**
     * @return true if a fetch sync was queued
     */
    private fun sendFetchRequest(list: List<MessageChunk>): Boolean {
        // Without caching there is no chunk to update, so nothing is queued.
        if (!context.isUseCaching) {
            return false
        }

        val sync = FetchedChunksSync(channel, SyncType.FETCH, list)
        // The sync is queued with no callback, so the caller does not wait for the chunk update.
        channelManager.channelCache.getSyncManager().runSync(sync, null)
        return true
    }

    private fun onEmptyResult(ts: Long, loadParams: MessageListParams) {
    }

    /**
     * Receives StringSyncToken on success or FailureResult carrying a SendbirdException.
     */
    fun interface MessageCallback {
        fun onResult(result: SendResult<MessageChangeLogsResult, SendbirdException>)
    }

    fun interface PollCallback {
        fun onResult(result: SendResult<PollChangeLogsResult, SendbirdException>)
    }

    /**
     * updateMessageTokens applies params.messagePayloadFilter to each message in place. It is
     * called on every cache read and every server fetch in this class before messages are
     * returned.
     */
    companion object MessageCacheUpdater {
        private fun updateMessageTokens(params: MessageListParams, messages: List<BaseMessage>) {
            for (message in messages) {
                message.applyPayloadFilter(params.messagePayloadFilter)
            }
        }
    }
}
