/*
 * Runs per-channel message sync work on a fixed pool of worker threads while local caching is on.
 * runSync keeps one MessageSyncRunner per channel URL, adds the request to it and offers that
 * runner to a shared blocking queue. Each worker loop takes runners off the queue and runs them
 * until its executor shuts down or caching is turned off. startSync rebuilds the pool when the
 * worker count changes and carries pending requests over to new runners. stopSync disposes all
 * runners, clears the queue and drops the pool.
 */
package app.messagesync

import app.channel.sync.ChannelEventProcessor
import app.groupchannel.invokeOnChannel
import app.session2.SessionState
import app.sync.BaseSync
import app.sync.MessageSyncResult
import app.sync.SyncRequest
import com.sendbird.android.auth.stat.CacheResult
import com.sendbird.android.auth.stat.StatType
import com.sendbird.android.auth.stat.StatEvent
import com.sendbird.android.auth.stat.StatManager
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import listeners.ChannelCacheSource
import listeners.ListenerRegistry
import logging.LogCategory.MESSAGE_SYNC
import logging.Logger2
import com.sendbird.android.collection.MessageCollectionInitPolicy
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger

internal class MessageSyncManager(
    private val context: SessionState,
    private val channelManager: ChannelEventProcessor,
    private val statsCollectorManager: StatManager,
    private val messageSyncLifeCycleBroadcaster: ListenerRegistry<MessageSyncManager.SyncListener> = ListenerRegistry()
) : MessageSyncControl, ChannelCacheSource<MessageSyncManager.SyncListener> {

    /**
     * Holds the last requested pool size; startSync compares against it with getAndSet, and
     * stopSync resets it to 0 so the next positive start always rebuilds.
     */
    private val workerCount = AtomicInteger(0)
    /**
     * The same runner can sit in the queue several times, since runSync offers it on every
     * request; a worker runs it once per time it is taken.
     */
    private val queue: BlockingQueue<MessageSyncRunner> = LinkedBlockingDeque()
    /**
     * getOrPut reuses the entry, so requests for one channel pile up in a single runner.
     */
    private val runners: MutableMap<String /** Channel Url */, MessageSyncRunner> = ConcurrentHashMap()

    private var workers: ExecutorService? = null

    companion object {
        private var batchSize: Int = 100
        private var disabled: Boolean = false

        fun defaultFetchLimit(): Int {
            return batchSize
        }

        /**
         * Appends a BACK_SYNC stat marked CACHE_FETCH for the request's channel, with the
         * configured cache size limit; startSync uses it as the callback for requests it
         * re-submits.
         */
        private fun reportCacheFetch(
            params: SyncRequest,
            mrs: MessageSyncManager,
            result: MessageSyncResult
        ) {
            mrs.statsCollectorManager.append(
                StatEvent(
                    params.run { channel.url },
                    -1L,
                    StatType.BACK_SYNC,
                    CacheResult.CACHE_FETCH,
                    mrs.context.initParams.localCacheConfig.maxSizeMb,
                    MessageCollectionInitPolicy.CACHE_AND_REPLACE_BY_API.name,
                    true,
                    null
                )
            )
        }
    }

    /**
     * Blocks on queue.take between runs; shutdownNow interrupts the take, the catch swallows it,
     * and the loop condition then sees isShutdown and ends.
     */
    private fun workerLoop(
        no: Int,
        worker: ExecutorService
    ) {

        Logger2.debug(MESSAGE_SYNC, "running worker#$no.")

        // Checked only between runners, so a runner already running is not cut short by this
        // condition.
        while (!worker.isShutdown && context.isUseCaching) {
            Logger2.debug(MESSAGE_SYNC, "worker#$no waiting...")

            var runner: MessageSyncRunner? = null
            try {
                runner = queue.take()
                Logger2.debug(
                    MESSAGE_SYNC,
                    "worker#$no take $runner, remaining queueSize: ${queue.size}"
                )

                runner.run()

                Logger2.debug(
                    MESSAGE_SYNC,
                    "worker#$no run done for $runner"
                )
            } catch (e: Exception) {
                // runner is still null here when take itself threw.
                Logger2.debug(MESSAGE_SYNC, "worker#$no interrupted $runner")
            }
        }

        Logger2.debug(MESSAGE_SYNC, "finished worker#$no")
    }

    @Synchronized
    override fun runSync(
        params: SyncRequest,
        listener: BaseSync.Listener?
    ) {
        // A null result from invokeOnChannel counts as not super.
        val isSuper = params.channel.invokeOnChannel { groupChannel -> groupChannel.isSuper } ?: false
        if (!context.isUseCaching || !params.channel.isSyncable || isSuper) {
            return
        }

        Logger2.debug(
            MESSAGE_SYNC,
            "MessageSyncManager:run=$params"
        )

        // Ensures a live pool exists first, otherwise the offered runner would wait in the queue
        // with no worker to take it.
        restartIfNeeded()

        val runner = runners.getOrPut(
            params.channel.url
        ) {
            Logger2.debug(
                MESSAGE_SYNC,
                "creating new runner"
            )
            MessageSyncRunner(
                context,
                channelManager,
                params.channel.url,
                params.channel.channelType,
                messageSyncLifeCycleBroadcaster
            ).apply {
                // The callback is set only when the runner is created; a later request for the
                // same channel with another listener keeps the first one.
                setCallback(null)
                setCallback(listener)
            }
        }

        runner.add(params)
        // The deque is unbounded, so offer does not reject the runner.
        queue.offer(runner)
    }

    override fun startDefaultSync() {
        // Caps the pool at 4: a limit of 10 gives 4 workers, 2 gives 2, and 0 makes startSync stop
        // syncing.
        val count = minOf(
            context.dataSource.getMaxApiCall(),
            4
        )
        startSync(count)
    }

    @Synchronized
    internal fun disposeChannel(channelUrl: String) {

        Logger2.debug(MESSAGE_SYNC, "dispose $channelUrl")

        // Runners still waiting in the queue for this channel are disposed and removed; the map
        // entry is disposed too, which also reaches a runner a worker has already taken.
        queue.filter { it.channelUrl == channelUrl }.let {
            it.forEach { syncRunner ->
                syncRunner.dispose()
            }
            queue.removeAll(it)
        }

        runners.remove(channelUrl)?.dispose()
    }

    @Synchronized
    fun startSync(maxApiCall: Int) {

        Logger2.debug(
            MESSAGE_SYNC,
            "MessageSyncManager::startMessageSync(). maxApiCall: $maxApiCall"
        )
        Logger2.verbose(
            MESSAGE_SYNC,
            "MessageSyncManager::startMessageSync(). disabled: $disabled"
        )

        if (!context.isUseCaching || disabled) {
            stopSync()
            return
        }

        if (context.isUserMissing) {
            Logger2.debug(MESSAGE_SYNC, "-- return (A user is not exists. Connection must be made first.)")
            stopSync()
            return
        }

        if (channelManager.channelCache.getEmptyingFlag().get()) {
            Logger2.debug(
                MESSAGE_SYNC,
                "reducing db size. will start when done"
            )
            stopSync()
            return
        }

        // For example, with 4 workers running, startSync(4) returns here, while startSync(2)
        // rebuilds the pool.
        val needToStart = workerCount.getAndSet(maxApiCall) != maxApiCall

        if (!needToStart) {
            Logger2.debug(MESSAGE_SYNC, "same number of workers")
            return
        }

        if (maxApiCall <= 0) {
            stopSync()
            return
        }

        // Pending requests are gathered before the runners are disposed so they can be queued
        // again on the new pool.
        val previousTasks =
            runners.values.fold(
                mutableListOf<SyncRequest>()
            ) { acc, syncRunner ->
                acc.addAll(syncRunner.messageSyncParamsQueue)
                acc
            }

        // drop current runners
        runners.values.forEach { it.dispose() }
        runners.clear()
        queue.clear()

        // shutdown worker queue

        workers?.let {
            ExecutorUtils.shutdownNow(it)
        }

        // Each task gets this pool, so its loop ends when this pool is shut down and not when a
        // later one is.
        workers = ExecutorFactory.createFixedExecutor(
            maxApiCall,
            "msm-mse"
        ).also { pool ->
            repeat(maxApiCall) { idx ->
                ExecutorUtils.submit(pool) {
                    workerLoop(idx, pool)
                }
            }
        }

        // workers is already live here, so restartIfNeeded inside runSync does not restart again;
        // the re-queued requests report stats instead of reaching their first listeners.
        previousTasks.forEach { sr ->
            runSync(sr) { result ->
                reportCacheFetch(sr, this, result as MessageSyncResult)
            }
        }
    }

    @Synchronized
    private fun restartIfNeeded() {

        if (!context.isUseCaching || disabled) {
            return
        }

        // True when there is no pool yet or the current one has been shut down.
        if (workers?.let { !it.isShutdown } != true) {
            Logger2.debug(MESSAGE_SYNC, "restarting sync")
            startDefaultSync()
        }
    }

    @Synchronized
    override fun stopSync() {
        Logger2.debug(MESSAGE_SYNC, "MessageSyncManager::stopMessageSync")

        workerCount.set(0)
        runners.values.forEach { it.dispose() }
        runners.clear()
        queue.clear()

        workers?.let { ExecutorUtils.shutdownNow(it) }

        workers = null
    }

    /**
     * Each URL is disposed under its own lock, so the batch as a whole is not atomic.
     */
    override fun disposeChannels(channelUrls: Collection<String>) {
        if (channelUrls.isNotEmpty()) {
            Logger2.debug(MESSAGE_SYNC, "dispose ${channelUrls.size} channels")
            channelUrls.forEach { disposeChannel(it) }
        }
    }

    fun registerListener(key: String, listener: SyncListener, allowDuplicated: Boolean) {
        messageSyncLifeCycleBroadcaster.put(key, listener, allowDuplicated)
    }

    override fun dispatch(key: String, listener: SyncListener, allowDuplicated: Boolean) {
        registerListener(key, listener as SyncListener, allowDuplicated)
    }

    interface SyncMarker

    /**
     * Instances registered through dispatch or registerListener go into the broadcaster that every
     * runner receives.
     */
    interface SyncListener {
        fun onError(runner: MessageSyncRunner, params: SyncRequest, e: Exception?)

        fun onComplete(runner: MessageSyncRunner, params: SyncRequest)
    }
}
