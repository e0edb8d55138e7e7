/*
 * Runs queued message-sync requests for one channel on a single worker thread. add enqueues a
 * SyncRequest, and run drains the queue on workExecutor. For each request it resolves the channel
 * and, by trigger, creates a chunk, extends one or just caches fetched chunks. A
 * constructor-triggered request also starts a changelog sync on closeExecutor, which keeps its
 * paging token in changelogToken between runs. dispose empties the queue, stops the current sync
 * and shuts both executors down, after which run does nothing.
 */
package app.messagesync

import app.channel.sync.ChannelEventProcessor
import app.dbconfig.TokenDataSource
import app.groupchannel.BaseChannel
import app.groupchannel.ChannelType
import app.groupchannel.invokeOnChannel
import app.util.SendResult as Either
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import app.session2.SessionState
import app.sync.BaseSync
import app.sync.ChunkRangeSync
import app.sync.CreateMessageChunkSync
import app.sync.ExtendMessageChunkSync
import app.sync.FetchedChunksSync
import app.sync.MessageChangeLogsResult
import app.sync.MessageChangeLogsSync
import app.sync.MessageSync
import app.sync.SyncRequest
import app.sync.SyncType
import app.sync.TimestampRangeSync
import chat.commands.ReceivedSyncEventCommand
import com.sendbird.android.exception.SendbirdException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicReference
import listeners.ListenerRegistry
import logging.LogCategory
import logging.Logger2
import params.MessageChangeLogsParams

internal class MessageSyncRunner(
    private val context: SessionState,
    private val channelManager: ChannelEventProcessor,
    val channelUrl: String,
    private val channelType: ChannelType,
    private val messageSyncLifeCycleBroadcaster: ListenerRegistry<MessageSyncManager.SyncListener>
) {
    /**
     * Requests are processed in FIFO order: add appends to the tail and the worker loop polls from
     * the head, one request at a time.
     */
    val messageSyncParamsQueue: BlockingQueue<SyncRequest> = LinkedBlockingDeque()
    private var runningMessageSync: MessageSync? = null
    private var callback: BaseSync.Listener? = null
    /**
     * Changelog paging token: it starts empty, is replaced only by non-empty tokens from results,
     * and is reset to empty by the token source's clear.
     */
    private val changelogToken = AtomicReference("")
    /**
     * The executor is single-threaded, so only one drain loop processes requests at a time, while
     * changelog syncs run on their own closeExecutor thread.
     */
    private val workExecutor = ExecutorFactory.createSingleThreadExecutor("msw-we")
    private val closeExecutor = ExecutorFactory.createSingleThreadExecutor("msw-clse")
    private fun backSyncFromConstructor(channel: BaseChannel, params: SyncRequest): MessageSync? {
        val chunk = channel.invokeOnChannel { groupChannel -> groupChannel.messageChunk }
        Logger2.debug("backSyncFromConstructor. params: $params, chunk: $chunk")
        // Only a ChunkRangeSync carries a start timestamp and limits. Example: if the existing
        // chunk ends at 1000, startTs 900 returns null. With startTs 1200, or with no chunk at
        // all, it builds a CreateMessageChunkSync starting at 1200.
        if (params !is ChunkRangeSync) {
            return null
        }
        if (chunk != null) {
            if (params.startTs <= chunk.end) {
                Logger2.debug("run($channelUrl) unhandled. triggered from constructor. messageChunk: ${chunk}, startingTs: ${params.startTs}")
                return null
            }
        }
        Logger2.debug("run($channelUrl) Doesn't have chunk (${chunk}) or ${params.startTs} later than ${chunk?.end}")
        return CreateMessageChunkSync(
            context,
            channelManager,
            channel,
            params.startTs,
            Either.StringSyncToken(params.prevLimit),
            Either.StringSyncToken(params.nextLimit)
        )
    }

    private fun backSyncFromDispose(channel: BaseChannel, params: SyncRequest): MessageSync? {
        val chunk = channel.invokeOnChannel { groupChannel -> groupChannel.messageChunk }
        Logger2.debug("backSyncFromDispose. params: " + params + ", chunk: " + chunk)
        // Without a cached chunk, only a ChunkRangeSync can start one. A TimestampRangeSync needs
        // an existing chunk to extend, so it yields null here.
        if (chunk == null) {
            if (params is ChunkRangeSync) {
                Logger2.debug("run(" + channelUrl + ") Doesn't have chunk. create new chunk from " + params.startTs)
                return CreateMessageChunkSync(
                    context,
                    channelManager,
                    channel,
                    params.startTs,
                    Either.StringSyncToken(params.prevLimit),
                    Either.StringSyncToken(params.nextLimit)
                )
            }
            return null
        }
        // When a chunk is present, only a TimestampRangeSync leads to work, with its fromTs and
        // toTs as the extension bounds. A ChunkRangeSync returns null.
        if (params is TimestampRangeSync) {
            Logger2.debug("run(" + channelUrl + ") Extend chunk. [" + params.fromTs + ", " + params.toTs + "]")
            return ExtendMessageChunkSync(
                context,
                channelManager,
                channel,
                Either.FailureResult(params.fromTs),
                Either.FailureResult(params.toTs)
            )
        }
        return null
    }

    private fun backSyncFromFetch(channel: BaseChannel, params: SyncRequest): MessageSync? {
        // The chunk is read only for the log line. This path never returns a sync, so a FETCH
        // request finishes once the fetched chunks are cached.
        val chunk = channel.invokeOnChannel { groupChannel -> groupChannel.messageChunk }
        Logger2.debug("backSyncFromFetch. params: $params, chunk: $chunk")
        if (params is FetchedChunksSync) {
            Logger2.debug("extending chunk from fetched list. chunk: ${params.fetchedChunks}")
            channel.invokeOnChannel { groupChannel ->
                if (groupChannel.cacheMessageChunks(params.fetchedChunks)) {
                    channelManager.upsertChannel(channel)
                }
            }
        }
        return null
    }

    private fun startChangeLogsSync() {
        Logger2.debug("MessageSyncRunner:startChangeLogsSync($channelUrl)")
        // The changelog sync is submitted without waiting, so the work loop goes on to the chunk
        // sync. Repeated CONSTRUCTOR requests queue changelog runs one after another on that
        // single thread.
        ExecutorUtils.submit(closeExecutor) { runChangeLogsSync() }
    }

    private fun runChangeLogsSync() {
        try {
            val channel: BaseChannel = channelManager.getChannel(channelType, true, channelUrl, true)
            // MessageChangeLogsSync reads its token from changelogToken. It takes its base time
            // from getExpiry, which is the cached chunk's start if there is one and
            // context.timestamp otherwise.
            MessageChangeLogsSync(
                context,
                channelManager,
                channel,
                MessageChangeLogsParams.create(),
                object : TokenDataSource {
                    override fun getToken(): String {
                        return changelogToken.get()
                    }

                    override fun getExpiry(): Long? {
                        val chunk = channel.invokeOnChannel { groupChannel -> groupChannel.messageChunk }
                        Logger2.log(LogCategory.MESSAGE_SYNC, "chunk: ${chunk}")
                        if (chunk != null) return chunk.start
                        Logger2.log(LogCategory.MESSAGE_SYNC, "changelogBaseTs=${context.timestamp}")
                        return context.timestamp
                    }

                    override fun clear() {
                        changelogToken.set("")
                    }
                }
            ).run2 { this.onChangeLogsResult(it as MessageChangeLogsResult) }
            Logger2.debug("MessageChangeLogsSync done: $channelUrl")
        } catch (e1: SendbirdException) {
            Logger2.debug("MessageChangeLogsSync interrupted: $channelUrl, e: $e1")
        }
    }

    private fun onChangeLogsResult(changeLogsResult: MessageChangeLogsResult) {
        Logger2.debug("Changelogs onNext: $channelUrl, result: $changeLogsResult")
        // An empty token is ignored, so the last non-empty token survives for the next changelog
        // run.
        if (changeLogsResult.token.isNotEmpty()) changelogToken.set(changeLogsResult.token)
    }

    fun add(params: SyncRequest) {
        Logger2.debug("add($params). current count: ${messageSyncParamsQueue.size}")
        messageSyncParamsQueue.add(params)
    }

    fun handleEvent(event: ReceivedSyncEventCommand) {}

    /**
     * The queue is cleared first so a running drain loop finds nothing more to poll. Next the
     * current sync is stopped, then both executors are shut down. Later run calls return at the
     * isShutdown check.
     */
    fun dispose() {
        Logger2.debug("dispose(). runningMessageSync=$runningMessageSync")
        messageSyncParamsQueue.clear()
        if (runningMessageSync != null) runningMessageSync!!.dispose()
        ExecutorUtils.shutdown(workExecutor)
        ExecutorUtils.shutdown(closeExecutor)
    }

    fun run() {
        Logger2.info("run($channelUrl). sync count: ${messageSyncParamsQueue.size}")
        // There is nothing to do for an empty queue, or after dispose has shut the worker down.
        if (messageSyncParamsQueue.isEmpty() || workExecutor.isShutdown) {
            return
        }
        var error: Exception? = null
        var currentParams: SyncRequest? = null
        try {
            // get blocks run's caller until the loop drains the queue or throws. If submit returns
            // null, run does not wait.
            ExecutorUtils.submit(workExecutor) {
                pollLoop@ while (true) {
                    val p: SyncRequest = messageSyncParamsQueue.poll() ?: break@pollLoop
                    Logger2.debug("sync params: $p")
                    currentParams = p
                    val channel: BaseChannel = channelManager.getChannel(channelType, true, channelUrl, true)
                    Logger2.debug("run for channel ${channel.url}, ${System.identityHashCode(channel)}")
                    val runningSync: MessageSync?
                    when (p.trigger) {
                        SyncType.CONSTRUCTOR -> {
                            startChangeLogsSync()
                            runningSync = backSyncFromConstructor(channel, p)
                        }

                        SyncType.FETCH -> runningSync = backSyncFromFetch(channel, p)
                        SyncType.DISPOSE -> runningSync = backSyncFromDispose(channel, p)
                    }
                    this.runningMessageSync = runningSync
                    Logger2.debug("runningMessageSync=$runningMessageSync")
                    try {
                        messageSyncLifeCycleBroadcaster.broadcast {
                            onComplete(this@MessageSyncRunner, p)
                        }
                        // Only a created or extended chunk sync runs here, using the listener last
                        // passed to setCallback.
                        if (this.runningMessageSync != null) {
                            runningSync!!.run2(callback)
                        }
                    } catch (e: Exception) {
                        error = e
                        throw e
                    } finally {
                        messageSyncLifeCycleBroadcaster.broadcast {
                            onError(this@MessageSyncRunner, p, error)
                        }
                    }
                }
            }?.get()
        } catch (e: Exception) {
            // A failure thrown from get lands here. If a request had started, listeners get
            // onError for it before the exception is rethrown to run's caller.
            val params = currentParams
            if (params != null) {
                error = e
                messageSyncLifeCycleBroadcaster.broadcast { onError(this@MessageSyncRunner, params, error) }
            }
            throw e
        }
        Logger2.debug("MessageSyncRunner run($channelUrl) done.")
    }

    fun setCallback(listener: BaseSync.Listener?) {
        callback = listener
    }

    override fun toString(): String {
        return "MessageSyncRunner(channelUrl='$channelUrl', messageSyncParamsQueue=$messageSyncParamsQueue, runningMessageSync=$runningMessageSync)"
    }
}
