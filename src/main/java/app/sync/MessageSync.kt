/*
 * Walks one channel's message history from a starting timestamp, one direction at a time, and can
 * merge what it finds into the channel's cached chunk. runInDirection calls syncOnce repeatedly,
 * merges each returned chunk into a running result and moves the cursor to the edge just covered.
 * syncOnce fetches one page through loadMessages, which makes up to three attempts, then decides
 * whether another page is needed. Each direction's limit is either a loop count or a target
 * timestamp, told apart by its SendResult subtype. Instances are equal per channel url and ordered
 * by creation time, and an optional listener sees every step's result.
 */
package app.sync

import api.client.OkHttpType
import app.sendbird.util.ApiResult
import app.util.SendResult
import app.sendbird.util.JsonUtils
import com.google.gson.JsonObject
import app.channel.sync.ChannelEventProcessor
import app.core.common.ErrorCodes
import app.core.common.HashUtils
import logging.LogCategory
import logging.Logger2
import app.groupchannel.BaseChannel
import app.groupchannel.invokeOnChannel
import app.message.BaseMessage
import app.message.MessageFactory
import app.message.request.MessageListRequest
import app.message.request.MessageSource
import app.messagesync.MessageChunk
import app.messagesync.mergeChunks
import app.session2.SessionState
import com.sendbird.android.exception.SendbirdException
import params.MessageListParams
import java.util.concurrent.atomic.AtomicLong

/**
 * A StringSyncToken limit is read as a maximum loop count, where -1 means no count limit. A
 * FailureResult limit is read as a target timestamp, where -1 means no target. fetchLimit is the
 * page size passed to MessageListParams.createForDirection.
 */
internal abstract class MessageSync(
    context: SessionState,
    channelManager: ChannelEventProcessor,
    protected val channel: BaseChannel,
    val startingTs: Long,
    val prevLimit: SendResult<Int, Long>,
    val nextLimit: SendResult<Int, Long>,
    private val fetchLimit: Int
) : BaseSync(context, channelManager), Comparable<MessageSync> {

    private var lastToken: String? = null
    /**
     * Reset at the start of every loadMessages call, so it counts attempts for one page only.
     */
    private var retryCount = 0

    private var listener: Listener? = null

    /**
     * Captured at construction and used only for ordering through compareTo.
     */
    private val createdAt = AtomicLong(System.currentTimeMillis())

    enum class Direction {
        PREV,
        NEXT
    }

    /**
     * Identity is the channel url alone, so two syncs of the same channel with different
     * timestamps or limits compare equal, and hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MessageSync

        if (channel.url != other.channel.url) return false

        return true
    }

    override fun hashCode(): Int {
        return HashUtils.hashOf(channel.url)
    }

    /**
     * Looping continues only while the base lifecycle allows it, caching is on and the channel is
     * syncable; syncOnce folds this check into every result.
     */
    override fun isContinuable(): Boolean {
        Logger2.log(LogCategory.MESSAGE_SYNC, "lifeCycle: $currentLifeCycle, useCache: ${context.isUseCaching}, cacheSupported: ${channel.isSyncable}")
        return super.isContinuable() && context.isUseCaching && channel.isSyncable
    }

    fun compareStartTime(other: MessageSync): Int = createdAt.get().compareTo(other.createdAt.get())

    override fun compareTo(other: MessageSync): Int = compareStartTime(other)

    override fun toString(): String {
        return "MessageSync(channel=${channel.url}, startingTs=$startingTs, loopCountOrTargetTs=[$prevLimit, $nextLimit], fetchLimit=$fetchLimit) ${super.toString()}"
    }

    /**
     * Returns the union of the chunks fetched in this direction. It returns null when the target
     * timestamp is already reached or the first step yields nothing to merge. With updateChunk
     * false, the channel's cached chunk is left untouched.
     */
    protected fun runInDirection(
        direction: Direction,
        startingTs: Long,
        updateChunk: Boolean = true
    ): MessageChunk? {
        var resultChunk: MessageChunk? = null

        val limit = when (direction) {
            Direction.PREV -> prevLimit
            Direction.NEXT -> nextLimit
        }

        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "runInDirection: $direction. startingTs: $startingTs, loopCountOrTs: $limit, updateChunk: $updateChunk"
        )

        if (limit is SendResult.FailureResult) {
            val targetTs = (limit.value as Number).toLong()

            when (direction) {
                // Example: PREV from 1000 with targetTs 1200 returns null at once, because the
                // target is not older than the start. NEXT from 1000 with targetTs 800 also
                // returns null.
                Direction.PREV -> if (targetTs == -1L || targetTs >= startingTs) return resultChunk
                Direction.NEXT -> if (targetTs == -1L || targetTs <= startingTs) return resultChunk
            }

            Logger2.log(
                LogCategory.MESSAGE_SYNC,
                "direction: $direction, startingTs: $startingTs, targetTs: $targetTs"
            )
        }

        // The same SyncData object goes to syncOnce, which increments its loopCount; copyWith then
        // carries that count into the next step.
        var syncData = SyncData(startingTs, direction, limit, 0)
        var shouldRunAgain: Boolean

        do {
            Logger2.log(LogCategory.MESSAGE_SYNC, "syncData: $syncData")
            val syncResult = syncOnce(syncData, updateChunk)
            Logger2.log(LogCategory.MESSAGE_SYNC, "syncResult: $syncResult")

            // The listener sees each step's result before merging, including a step whose chunk is
            // null.
            listener?.onResult(syncResult)

            val newChunk = syncResult.chunk
            Logger2.log(LogCategory.MESSAGE_SYNC, "newChunk: $newChunk")

            // A null from mergeChunks breaks out before the assignment, so resultChunk keeps
            // whatever was merged in earlier steps.
            resultChunk = mergeChunks(resultChunk, newChunk)
                ?: break
            Logger2.log(LogCategory.MESSAGE_SYNC, "resultChunk: $resultChunk")

            // The cursor moves to the oldest timestamp when going back and the newest when going
            // forward, so the next page starts at the edge just covered.
            val resultTs = when (direction) {
                Direction.PREV -> resultChunk.start
                Direction.NEXT -> resultChunk.end
            }

            syncData = syncData.copyWith(ts = resultTs)
            shouldRunAgain = syncResult.runLoopAgain
        } while (shouldRunAgain)

        return resultChunk
    }

    /**
     * Runs inside invokeOnChannel. When cacheMessageChunk accepts the chunk, the channel is
     * upserted through channelManager and true is returned; syncOnce ignores this result.
     */
    private fun mergeIntoChannel(chunk: MessageChunk): Boolean {
        var merged = false

        channel.invokeOnChannel { ch ->
            Logger2.log(
                LogCategory.MESSAGE_SYNC,
                "currentChunk: ${ch.messageChunk}, newMessageChunk: $chunk"
            )
            if (ch.cacheMessageChunk(chunk)) {
                merged = true
                Logger2.log(
                    LogCategory.MESSAGE_SYNC,
                    "mergedChunk: ${ch.messageChunk}"
                )
                channelManager.upsertChannel(channel)
            }
        }

        return merged
    }

    /**
     * @return `MessageSyncResult`
     */
    private fun syncOnce(syncData: SyncData, updateChannelChunk: Boolean): MessageSyncResult {
        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "syncOnce: $syncData, updateChannelChunk: $updateChannelChunk"
        )
        val fetchParams = MessageListParams.createForDirection(syncData.direction, fetchLimit)

        val messages = loadMessages(channel, syncData.ts, fetchParams)
        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "limit: [${fetchParams.previousResultSize}, ${fetchParams.nextResultSize}], messages : ${messages.size}. [${messages.firstOrNull()?.toSummaryString()} - ${messages.lastOrNull()?.toSummaryString()}"
        )
        // A full page on a side means more messages may remain there. Example: with
        // previousResultSize 100, counting 100 messages before ts gives hasPrev true, while 40
        // gives false and ends the backward walk.
        val prevRemain = fetchParams.countBefore(messages, syncData.ts)
        val hasPrev = prevRemain >= fetchParams.previousResultSize

        val nextRemain = fetchParams.countAfter(messages, syncData.ts)
        val hasNext = nextRemain >= fetchParams.nextResultSize

        // The second argument is true only when walking back and the older side came back short.
        val newMessageChunk = MessageChunk.create(
            messages,
            (syncData.direction == Direction.PREV) && !hasPrev
        )

        // With updateChannelChunk set, the step reports the channel's whole cached chunk after
        // merging, not just the new page. Otherwise it reports only the new page, which may be
        // null.
        val resultChunk = if (updateChannelChunk) {
            if (newMessageChunk != null) {
                mergeIntoChannel(newMessageChunk)
            }
            channel.invokeOnChannel { it.messageChunk }
        } else {
            newMessageChunk
        }
        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "newChunk: $newMessageChunk, updatedChunk: $resultChunk, updateChannelChunk: $updateChannelChunk"
        )

        // Continue only if the current direction still returned a full page and there is a chunk
        // to move the cursor from.
        var continueLoop = when (syncData.direction) {
            Direction.PREV -> hasPrev
            Direction.NEXT -> hasNext
        } && resultChunk != null
        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "hasPrev: $hasPrev, hasNext: $hasNext, runAgain: $continueLoop"
        )

        val loopLimit = syncData.loopLimit
        when (loopLimit) {
            is SendResult.StringSyncToken -> {
                // loopCountLimit
                val countLimit = (loopLimit.value as Number).toInt()
                // loopCount is changed on the caller's SyncData. Example: with countLimit 3, the
                // loop stops after the third step; -1 never stops on count.
                syncData.loopCount += 1
                if (syncData.loopCount >= countLimit && countLimit != -1) {
                    continueLoop = false
                }
            }

            is SendResult.FailureResult -> {
                // target ts
                val targetTs = (loopLimit.value as Number).toLong()
                // Target mode checks the channel's cached chunk, even when updateChannelChunk is
                // false, and stops once that chunk contains targetTs.
                channel.invokeOnChannel { ch ->
                    val chunkOfCurrent = ch.messageChunk
                    if (chunkOfCurrent != null) {
                        if (chunkOfCurrent.containsTimestamp(targetTs)) {
                            continueLoop = false
                        }
                    }
                }
            }
        }

        // isContinuable is checked after every page, so a lifecycle change or caching being turned
        // off stops the loop at the next step.
        val msgSyncResult = MessageSyncResult(syncData.direction, resultChunk, continueLoop && isContinuable())
        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "run result : $msgSyncResult"
        )
        return msgSyncResult
    }

    /**
     * Returns the parsed messages for one page, or rethrows the failure after at most three
     * attempts.
     */
    private fun loadMessages(
        channel: BaseChannel,
        startTs: Long,
        params: MessageListParams
    ): List<BaseMessage> {
        Logger2.log(
            LogCategory.MESSAGE_SYNC,
            "loadMessages from $startTs, limit=(${params.previousResultSize},${params.nextResultSize})"
        )
        retryCount = 0
        var messages: List<BaseMessage> = emptyList()
        var exception: SendbirdException?
        do {
            exception = null
            try {
                val internalToken = lastToken ?: channel.url
                // The request starts at startTs, wrapped as a FailureResult, with
                // MessageSource.INTERNAL_BACKSYNC and the BACK_SYNC client type.
                val apiResult = requestOrThrow(
                    MessageListRequest(
                        channel.isOpenChannel,
                        internalToken,
                        0L,
                        SendResult.FailureResult(startTs),
                        params,
                        MessageSource.INTERNAL_BACKSYNC,
                        false,
                        okHttpType = OkHttpType.BACK_SYNC
                    )
                )
                // An ApiError is thrown here and caught below like any other SendbirdException.
                val response = when (apiResult) {
                    is ApiResult.ApiSuccess -> apiResult.value as JsonObject
                    is ApiResult.ApiError -> throw apiResult.exception
                }
                // Entries that MessageFactory cannot turn into a message are dropped.
                messages = JsonUtils.getJsonObjectList(response, "messages", emptyList())
                    .mapNotNull {
                        MessageFactory.createFromJson(
                            context,
                            channelManager,
                            it,
                            channel.url,
                            channel.channelType
                        )
                    }

                // If caching the page fails, the page is reported as empty, so the caller treats
                // the step as having fetched nothing.
                if (channel.isSyncable && messages.isNotEmpty()) {
                    val savedCount = channelManager.channelCache.saveMessagesToCache(
                        channel,
                        messages,
                    )
                    if (!savedCount) {
                        Logger2.log(
                            LogCategory.MESSAGE_SYNC,
                            "failed to save messages (${messages.size})."
                        )
                        messages = emptyList()
                    }
                }
                return messages
            } catch (e: SendbirdException) {
                Logger2.logException(e)
                exception = e
            }

            // An exception whose code ErrorCodes.isRecoverable accepts is rethrown at once without
            // a retry; all others are retried.
            if (ErrorCodes.isRecoverable(exception!!.code)) {
                throw exception!!
            }

            // Three attempts in all: the method sleeps after the first and second failures and
            // rethrows on the third.
            retryCount++
            if (retryCount >= 3) {
                Logger2.log(
                    LogCategory.MESSAGE_SYNC,
                    "exceeded max retry count when loading ts=$startTs, limit=(${params.previousResultSize},${params.nextResultSize})."
                )
                throw exception!!
            } else {
                sleepBeforeRetry()
            }
        } while (retryCount < 3)

        return messages
    }

    /**
     * Blocks the calling thread for the data source's retry delay.
     */
    private fun sleepBeforeRetry() {
        Thread.sleep(context.dataSource.retryDelay())
    }

    /**
     * The listener receives every MessageSyncResult that runInDirection produces.
     */
    protected fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Per-direction cursor: ts is the next fetch point, loopLimit is the count or target, and
     * loopCount is the number of steps done. Equality and hashing cover all four fields.
     */
    private class SyncData(
        val ts: Long,
        val direction: Direction,
        val loopLimit: SendResult<Int, Long>,
        var loopCount: Int = 0
    ) {
        fun copyWith(
            ts: Long = this.ts,
            direction: Direction = this.direction,
            loopLimit: SendResult<Int, Long> = this.loopLimit,
            loopCount: Int = this.loopCount,
        ) = SyncData(ts, direction, loopLimit, loopCount)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SyncData) return false
            if (ts != other.ts) return false
            if (direction != other.direction) return false
            if (loopLimit != other.loopLimit) return false
            return loopCount == other.loopCount
        }

        override fun hashCode(): Int {
            var result = ts.hashCode()
            result = 31 * result + direction.hashCode()
            result = 31 * result + loopLimit.hashCode()
            result = 31 * result + loopCount.hashCode()
            return result
        }

        override fun toString(): String {
            return "MessageSyncData(ts=$ts, direction=$direction, maxLoopCountOrTargetTs=$loopLimit, loopCount=$loopCount)"
        }
    }
}
