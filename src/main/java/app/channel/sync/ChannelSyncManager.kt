/*
 * Tracks which group channels a background back-sync has fetched for each list order, and follows
 * up with change-log syncs. startChannelSync2 runs each registered ChannelSync on its own
 * single-thread executor. Each page result adds URLs to syncedChannelUrls, saves them and the page
 * token in ChannelCache, and recomputes the per-order oldest sort data. When a query sync returns
 * normally, setSyncCompleted2 sets one global completion flag, records that order, removes the
 * stored URL lists and stops all query syncs. After that, starts run only change logs for the
 * recorded order. Change-log results save their token and, until completion, fold updates and
 * deletions into the same URL sets.
 */
package app.channel.sync

import cache.ChannelCache
import app.groupchannel.GroupChannel
import app.channel.query.GroupChannelListQuery
import app.channel.query.ChannelListOrder
import app.channel.query.HiddenChannelFilter
import app.sync.ChannelChangeLogsResult
import app.sync.ChannelChangeLogsSync
import app.sync.ChannelSync
import app.sync.ChannelSyncResult
import app.core.common.CollectionStrings
import app.core.common.RandomIds
import app.session2.SessionState
import channel.cache.ChannelRepository
import message.collection.ChannelChangeType
import message.collection.calculateUpdateAction as calculateUpdateAction2
import com.sendbird.android.auth.stat.CacheResult
import com.sendbird.android.auth.stat.StatEvent
import com.sendbird.android.auth.stat.StatManager
import com.sendbird.android.auth.stat.StatType
import com.sendbird.android.exception.SendbirdException
import logging.LogCategory
import logging.LogLevel2
import logging.Logger2
import handler.ConnectionHandler
import app.dbconfig.TokenDataSource
import app.sendbird.util.ExecutorFactory
import android.util.Log
import params.GroupChannelChangeLogsParams
import params.GroupChannelListParams
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import kotlin.math.max

/**
 * The constructor arguments are copied into fields in init, and cached URL sets are loaded during
 * construction, so the oldest-channel data is ready before any sync starts.
 */
internal class ChannelSyncManager(
    context: SessionState,
    channelManager: ChannelEventProcessor,
    channelDataSource: ChannelRepository,
    statCollectorManager: StatManager
) : ChannelSyncControl {
    private val context: SessionState
    private val channelManager: ChannelEventProcessor
    private val channelDataSource: ChannelRepository
    private val statCollector: StatManager
    /**
     * A random suffix gives each manager its own key in context.store, so
     * registerConnectionHandler and removeConnectionHandler act only on this instance's handler.
     */
    private val connectionHandlerId: String
    /**
     * The lower bound for page size in buildSyncQuery. A query limit of 20 becomes 40, and a limit
     * of 100 stays 100.
     */
    private var minQueryLimit: Int

    /**
     * Holds at most one ChannelSync per order. createQuerySync replaces an entry only when the
     * current one is not running.
     */
    private val querySyncs: ConcurrentHashMap<ChannelListOrder, ChannelSync?> =
        ConcurrentHashMap<ChannelListOrder, ChannelSync?>()

    /**
     * Holds one change-log sync per order. An entry is removed when its run ends or its submission
     * fails, so a later start can create a new one.
     */
    private var changeLogsSyncs: ConcurrentHashMap<ChannelListOrder, ChannelChangeLogsSync?> =
        ConcurrentHashMap<ChannelListOrder, ChannelChangeLogsSync?>()

    /**
     * Holds the fetched URLs per order, mirrored in ChannelCache under order.syncedChannelUrlsKey.
     * Updates build a new set and swap it into the map instead of mutating the stored set.
     */
    val syncedChannelUrls: ConcurrentHashMap<ChannelListOrder, MutableSet<String>> =
        ConcurrentHashMap<ChannelListOrder, MutableSet<String>>()
    /**
     * Holds the sort data of the channel that sorts first under compareByOrder among the synced
     * channels. It is read and written under that order's lock.
     */
    private val oldestChannels: ConcurrentHashMap<ChannelListOrder, GroupChannelSortData?> =
        ConcurrentHashMap<ChannelListOrder, GroupChannelSortData?>()

    // One lock object per order, indexed by the order's numValue.
    private val orderLocks: MutableList<Any> =
        ChannelListOrder.entries.map { Any() }.toMutableList()
    /**
     * Marks orders whose query sync has been submitted. An order is removed when runQuerySync
     * finishes, when submission fails, or when stopQuerySyncs runs.
     */
    private val activeQuerySyncOrders: MutableSet<ChannelListOrder> = mutableSetOf()

    init {
        this.context = context
        this.channelManager = channelManager
        this.channelDataSource = channelDataSource
        this.statCollector = statCollectorManager

        this.connectionHandlerId =
            "CSM_CONNECTION_HANDLER_ID_" + RandomIds.randomId()
        this.minQueryLimit = 40

        // This runs after the property initializers above, so the maps and lock list it uses
        // already exist.
        loadSyncedChannelUrls()
    }

    /**
     * Builds a ChannelSync from a rewritten copy of the query with its cache turned off, and
     * always returns it. It registers the sync only when no running sync holds the order.
     * runQuerySync also calls it to re-arm a fresh sync after each run.
     */
    @Synchronized
    fun createQuerySync(query: GroupChannelListQuery): ChannelSync {
        Logger2.debug(LogCategory.CHANNEL_SYNC, "createChannelSync. query order: " + query.order)
        val inst = ChannelSync(
            context, channelManager,
            buildSyncQuery(query), "csm_" + query.order, false
        )

        inst.setUseCache(false)

        val order = query.order
        val existing = querySyncs[order]
        if (existing == null || !existing.isRunning) {
            Logger2.debug(LogCategory.CHANNEL_SYNC, "set new channelSync for order: " + query.order)
            querySyncs[order] = inst
        }

        return inst
    }

    /**
     * Saves the last page token per order. buildSyncQuery reads it to resume paging, and
     * applyChangeLogs reads it to tell whether any page has arrived yet.
     */
    private fun storeSyncToken(order: ChannelListOrder, token: String) {
        val CH = ChannelCache
        CH.putString(order.getSyncedChannelTokenKey(), token)
    }

    /**
     * Does nothing while a pending sync exists for the order. The new sync is put in the map
     * before submission, so a second caller sees it as pending.
     */
    private fun startChangeLogsSync(order: ChannelListOrder) {
        Logger2.debug(LogCategory.CHANNEL_SYNC, "ChannelChangeLogsSync start: $order")
        val existing = changeLogsSyncs[order]
        if (existing != null && existing.isPending) {
            Logger2.debug(LogCategory.CHANNEL_SYNC, "ChannelChangeLogsSync already running: $order")
            return
        }

        val sync = createChangeLogsSync(order)
        changeLogsSyncs[order] = sync

        // Each call makes a fresh executor. shutdown in finally still lets the submitted task
        // finish, then the thread ends.
        val executor = ExecutorFactory.createSingleThreadExecutor("csm-clse")
        try {
            executor.submit({ runChangeLogsSync(sync, order, this@ChannelSyncManager) })
        } catch (ex: Exception) {
            Logger2.error(LogCategory.CHANNEL_SYNC, "submit changelogsSync for $order  error: ${Logger2.describe(ex)}.")
            changeLogsSyncs.remove(order)
        } finally {
            executor.shutdown()
        }
    }

    /**
     * Does nothing once the global sync is complete. Otherwise it makes sure a URL set exists for
     * the order, then marks the order active before submitting. If submission throws, a fresh sync
     * is registered and the order is unmarked, so a later start can try again.
     */
    private fun startQuerySync2(channelSync: ChannelSync, order: ChannelListOrder) {
        Logger2.debug(LogCategory.CHANNEL_SYNC, ">> ChannelSyncManager::startQuerySync() order=" + order + ". syncCompleted: " + this.isSyncCompleted)
        if (!this.isSyncCompleted) {
            if (!syncedChannelUrls.containsKey(order)) {
                syncedChannelUrls[order] = HashSet()
            }
            activeQuerySyncOrders.add(order)

            val executor : ExecutorService = ExecutorFactory.createSingleThreadExecutor("csm-cse")
            try {
                executor.submit { runQuerySync(channelSync, this, order) }
            } catch (ex: Exception) {
                Logger2.error(LogCategory.CHANNEL_SYNC, "submit channelSync for $order error: ${Logger2.describe(ex)}.")
                createQuerySync(channelSync.query)
                activeQuerySyncOrders.remove(order)
            } finally {
                executor.shutdown()
            }
        }
    }

    /**
     * Disposes every change-log sync and empties the map. A later startChangeLogsSync therefore
     * always builds a new one.
     */
    private fun stopChangeLogsSyncs() {
        Logger2.debug(LogCategory.CHANNEL_SYNC, ">> ChannelSyncManager::stopChangelogsSync(). sync done: " + this.isSyncCompleted)
        for (changeLogsSync in changeLogsSyncs.values) {
            changeLogsSync?.dispose()
        }
        changeLogsSyncs.clear()
    }

    /**
     * Also clears the active orders. querySyncs is now empty, so startChannelSync2 has nothing to
     * start until createQuerySync registers syncs again.
     */
    private fun stopQuerySyncs() {
        Logger2.debug(LogCategory.CHANNEL_SYNC, ">> ChannelSyncManager::stopQuerySync(). sync done: " + this.isSyncCompleted)
        for (querySync in querySyncs.values) {
            querySync?.dispose()
        }
        querySyncs.clear()
        activeQuerySyncOrders.clear()
    }

    private fun removeConnectionHandler() {
        context.store?.remove(connectionHandlerId)
    }

    /**
     * Returns only GroupChannel instances from the repository. Unknown URLs and other channel
     * types give null, and callers drop those through mapNotNull.
     */
    private fun findChannel(url: String): GroupChannel? {
        val channel = channelDataSource.getChannel(url)

        if (channel == null) {
            return null
        } else if (channel !is GroupChannel) {
            return null
        }
        return channel
    }

    /**
     * Ignores empty results and results that arrive after completion. Updated URLs that resolve
     * locally are classified by calculateUpdateAction2, and only channels classified ADD join the
     * set; deleted URLs are then removed. Example: the set is {c, d}, updated is [a, b] with only
     * a classified ADD, and deleted is [c]; the result is {d, a}.
     */
    @Synchronized
    private fun applyChangeLogs(order: ChannelListOrder, result: ChannelChangeLogsResult) {
        val syncDone = this.isSyncCompleted
        Logger2.debug(LogCategory.CHANNEL_SYNC, "syncDone: " + syncDone + ", order : " + order + ", updated: " + result.updatedChannelUrls.size + ", deleted: " + result.deletedChannelUrls.size)
        if (result.updatedChannelUrls.isEmpty() && result.deletedChannelUrls.isEmpty()) {
            return
        }
        if (syncDone) {
            return
        }
        // Updated URLs that are not in the local repository are dropped here and never classified.
        val updatedChannels: List<GroupChannel> = result.updatedChannelUrls.mapNotNull {
            findChannel(it)
        }
        val oldestChannel = getOldestChannel(order)

        // Each channel is judged against the current oldest channel. isListEmpty holds while no
        // page token is stored, and containsChannel checks the order's current URL set.
        updatedChannels
            .groupBy { channel ->
                (
                    ChannelSortItem(
                        order,
                        channel,
                        oldestChannel,
                        isHasMore = !this.isSyncCompleted,
                        isListEmpty = readSyncToken(order).isNullOrEmpty(),
                        channelBelongsTo = AcceptAllChannels,
                        containsChannel = { channel: GroupChannel -> syncedChannelUrls[order]?.contains(channel.url) ?: false },
                    )
                ).calculateUpdateAction2()
            }.getOrElse(ChannelChangeType.ADD) { emptyList() }
            .let { addedChannels ->
                syncedChannelUrls[order].orEmpty()
                    .toMutableSet()
                    .apply {
                        // URLs are added before deletions are removed, so a URL that appears in
                        // both lists ends up absent.
                        addedChannels.map { it.url }.let { addAll(it) }
                        removeAll(result.deletedChannelUrls)
                        // The new set replaces the map entry and is written to ChannelCache, so
                        // the in-memory and stored lists stay the same.
                        syncedChannelUrls[order] = this
                        ChannelCache.putString(
                            order.syncedChannelUrlsKey,
                            CollectionStrings.join(this)
                        )
                    }
                // The oldest channel is recomputed after the swap, so it reflects both the
                // additions and the removals.
                synchronized(getOrderLock(order)) { updateOldestChannel(order) }
            }
    }

    /**
     * A null or empty value means no page has been stored for this order.
     */
    private fun readSyncToken(order: ChannelListOrder): String? {
        return ChannelCache.getString(order.getSyncedChannelTokenKey())
    }

    /**
     * Restores the URL sets for three orders from comma-separated strings, then recomputes their
     * oldest channels. It does nothing once sync is complete, because completion removes these
     * keys.
     */
    private fun loadSyncedChannelUrls() {
        if (this.isSyncCompleted) {
            Logger2.debug(LogCategory.CHANNEL_SYNC, "Not loading any synced channel urls. sync is already complete.")
            return
        }

        // An empty string is skipped, because splitting it would yield one blank URL.
        ChannelCache.getString("KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE")?.takeIf { it.isNotEmpty() }
            ?.split(",")
            ?.also {
                Logger2.error(LogCategory.CHANNEL_SYNC, "last message : " + it.joinToString(prefix = "[", postfix = "]"))
                syncedChannelUrls[ChannelListOrder.LATEST_LAST_MESSAGE] = it.toMutableSet()
            }

        ChannelCache.getString("KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL")?.takeIf { it.isNotEmpty() }
            ?.split(",")
            ?.also {
                Logger2.error(LogCategory.CHANNEL_SYNC, "chronological : " + it.joinToString(prefix = "[", postfix = "]"))
                syncedChannelUrls[ChannelListOrder.CHRONOLOGICAL] = it.toMutableSet()
            }

        ChannelCache.getString("KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL")?.takeIf { it.isNotEmpty() }
            ?.split(",")
            ?.also {
                Logger2.error(LogCategory.CHANNEL_SYNC, "alpha: " + it.joinToString(prefix = "[", postfix = "]"))
                syncedChannelUrls[ChannelListOrder.CHANNEL_NAME_ALPHABETICAL] = it.toMutableSet()
            }

        // Each recomputation takes its order's lock, as every other caller of updateOldestChannel
        // does.
        synchronized(getOrderLock(ChannelListOrder.LATEST_LAST_MESSAGE)) { updateOldestChannel(ChannelListOrder.LATEST_LAST_MESSAGE) }
        synchronized(getOrderLock(ChannelListOrder.CHRONOLOGICAL)) { updateOldestChannel(ChannelListOrder.CHRONOLOGICAL) }
        synchronized(getOrderLock(ChannelListOrder.CHANNEL_NAME_ALPHABETICAL)) { updateOldestChannel(ChannelListOrder.CHANNEL_NAME_ALPHABETICAL) }
    }

    /**
     * Only onReconnected acts: it restarts the sync through startChannelSync2. The other callbacks
     * are empty.
     */
    private fun registerConnectionHandler() {
        context.store?.put(
            connectionHandlerId,
            object : ConnectionHandler {
                override fun onConnected() {}
                override fun onDisconnected() {}
                override fun onUserConnected(userId: String) {}
                override fun onReconnected() {
                    startChannelSync2()
                }
                override fun onUserDisconnected(userId: String) {}
            },
            true
        )
    }

    /**
     * Reads the change-log token, which is stored separately from the page token.
     * onChangeLogsResult writes it, and the token source's clear resets it to an empty string.
     */
    private fun readLastToken(order: ChannelListOrder): String? {
        return ChannelCache.getString(order.changelogSyncTokenKey)
    }

    private fun storeLastToken(order: ChannelListOrder, lastToken: String) {
        ChannelCache.putString(order.changelogSyncTokenKey, lastToken)
    }

    /**
     * Returns without a stat when there is no current user. With 2 updated and 1 deleted the count
     * is 3, so the result is CACHE_MISS; only a count of 0 gives CACHE_HIT.
     */
    private fun sendChangeLogStat(result: ChannelChangeLogsResult) {
        Logger2.info("appendChannelChangelogSyncLocalCacheEventStat(updated: " + result.updatedChannelUrls.size + ", deleted: " + result.deletedChannelUrls.size + ")")

        val userId =  context.currentUser?.userId ?: return

        val count = result.updatedChannelUrls.size + result.deletedChannelUrls.size
        val stat = StatEvent(
            "",
            0, StatType.CHANNEL_CHANGE_LOG_SYNC,
            if (count == 0) CacheResult.CACHE_HIT else CacheResult.CACHE_MISS,
            result.updatedChannelUrls.size.toLong(),
            result.deletedChannelUrls.size.toString(), context.isUseCaching, userId
        )

        statCollector.append(stat)
    }

    /**
     * Reports a back-sync event carrying the configured cache size limit and the order's value. It
     * is skipped when no user is signed in.
     */
    private fun sendChannelSyncStat(order: ChannelListOrder) {
        Logger2.info("appendChannelSyncLocalCacheEventStat(order: " + order + ", currentUser: " + context.currentUser?.userId + ')')

        val userId = this.context.currentUser?.userId ?: return
        val event = StatEvent(
            "",
            0, StatType.CHANNEL_BACK_SYNC,
            CacheResult.CACHE_FETCH,
            this.context.initParams.localCacheConfig.maxSizeMb,
            order.value,
            this.context.isUseCaching, userId
        )
        statCollector.append(event)
    }

    /**
     * Builds a fresh query that includes empty channels, uses every hidden filter and has a limit
     * of at least minQueryLimit. It resumes from the stored page token, or starts with an empty
     * token.
     */
    private fun buildSyncQuery(query: GroupChannelListQuery): GroupChannelListQuery {
        val token = readSyncToken(query.order) ?: ""
        val limit = max(query.limit, this.minQueryLimit)
        val params = GroupChannelListParams(
            order = query.order,
            includeEmpty = true,
            hiddenChannelFilter = HiddenChannelFilter.ALL,
            limit = limit
        )

        // Only two orders get extra options: the chat-notification flag from ChannelCache, or the
        // metadata order key copied from the caller's query.
        when (query.order) {
            ChannelListOrder.LATEST_LAST_MESSAGE -> {
                params.includeChatNotification =
                    ChannelCache.getBoolean("KEY_CHANGELOG_INCLUDE_CHAT_NOTIFICATIONS")
                        ?: false
            }

            ChannelListOrder.METADATA_VALUE_ALPHABETICAL -> {
                params.metaDataOrderKey = query.metaDataOrderKeyFilter
            }

            else -> {}
        }

        return GroupChannelListQuery(context, channelManager, params)
            .apply { this.token = token }
    }

    /**
     * Change logs include empty and frozen channels. The token source reads this order's
     * change-log token, clear writes an empty string rather than removing the key, and the expiry
     * is context.timestamp.
     */
    private fun createChangeLogsSync(order: ChannelListOrder): ChannelChangeLogsSync {
        val changeLogParams = GroupChannelChangeLogsParams().apply {
            includeEmpty = true
            includeFrozen = true
            includeChatNotification = ChannelCache.getBoolean(
                "KEY_CHANGELOG_INCLUDE_CHAT_NOTIFICATIONS"
            ) ?: false
        }

        val tokenDataSource = object : TokenDataSource {
            override fun getToken(): String? {
                    val lastToken = readLastToken(order)
                    if (lastToken != null) {
                        Logger2.debug(LogCategory.CHANNEL_SYNC, "lastToken order: " + order + ", " + lastToken + ", syncCompleted: " + isSyncCompleted)
                        return lastToken
                    }
                    return null
                }

            override fun getExpiry(): Long? = context.timestamp

            override fun clear() {
                Logger2.debug(LogCategory.CHANNEL_SYNC, "isChannelSyncCompleted: " + isSyncCompleted)
                storeLastToken(order, "")
            }
        }

        val sync = ChannelChangeLogsSync(
            context,
            channelManager,
            changeLogParams,
            tokenDataSource,
            false
        ).apply { setUseCache(false) }
        return sync
    }

    /**
     * Expects numValue to be a valid index into orderLocks, which has one entry per
     * ChannelListOrder entry.
     */
    private fun getOrderLock(order: ChannelListOrder): Any {
        return orderLocks[order.numValue]
    }

    /**
     * Sets a single completion flag for all orders and records this order's numValue; a later call
     * overwrites that number. It removes the stored URL lists but leaves the in-memory map, then
     * stops every query sync.
     */
    fun setSyncCompleted2(order: ChannelListOrder) {
        Logger2.debug(LogCategory.CHANNEL_SYNC, ">> ChannelSyncManager::setSyncCompleted() order=" + order)
        ChannelCache.putBoolean("KEY_CHANNEL_SYNC_COMPLETE", true)
        ChannelCache.putInt("KEY_FASTEST_COMPLETED_ORDER", order.numValue)

        // clean up the data storage
        ChannelCache.remove("KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL")
        ChannelCache.remove("KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE")
        ChannelCache.remove("KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL")

        stopQuerySyncs()
    }

    /**
     * Does nothing after completion. Otherwise it sorts the resolvable synced channels with
     * compareByOrder and keeps the first as the oldest. If none resolve, the previous entry stays.
     * Callers take the order lock, because this method does not lock on its own.
     */
    fun updateOldestChannel(order: ChannelListOrder) {
        Logger2.info("setupOldestChannelComparisonData: " + order + ", syncCompleted: " + this.isSyncCompleted)
        if (!this.isSyncCompleted) {
            val channels = syncedChannelUrls[order]
                ?.mapNotNull { findChannel(it) }
                ?.sortedWith(compareByOrder(order))
            channels?.firstOrNull()?.also {
                oldestChannels[order] = GroupChannelSortData.fromGroupChannel(it)
                Logger2.verbose("new oldest data for $order = ${oldestChannels[order]}")
            }
        }
    }

    /**
     * Read from ChannelCache on every access, so completion carries over to new instances and
     * reads false while unset.
     */
    val isSyncCompleted: Boolean
        get() = ChannelCache.getBoolean("KEY_CHANNEL_SYNC_COMPLETE") ?: false

    /**
     * Null when no order has been recorded, or when fromNumValue gives no order for the stored
     * number.
     */
    private val fastestCompletedOrder: ChannelListOrder?
        get() = ChannelCache.getNumber("KEY_FASTEST_COMPLETED_ORDER")
            ?.toInt()
            ?.let { ChannelListOrder.fromNumValue(it) }

    /**
     * Stops everything when caching is off or disabled is set, and also when there is no user.
     * After completion with a known order, it starts change logs for that order only when
     * changeLogsOnly is true. Otherwise each registered query sync is started, and change logs are
     * added under the same flag.
     */
    @Synchronized
    override fun startChannelSync2(changeLogsOnly: Boolean) {
        Logger2.logWithLevels(LogCategory.CHANNEL_SYNC,
            LogLevel2.DEBUG to ">> ChannelSyncManager::startChannelSync(). useCache: " + this.context.isUseCaching + ", userId: " + this.context.currentUser?.userId,
            LogLevel2.INTERNAL to ">> ChannelSyncManager::startChannelSync(). useCache: " + this.context.isUseCaching + ", disabled: " + disabled + ", userId: " + this.context.currentUser?.userId)

        if (this.context.isUseCaching && !disabled) {
            if (this.context.isUserMissing) {
                Logger2.debug(LogCategory.CHANNEL_SYNC, "-- return (A user is not exists. Connection must be made first.)")
                stopChannelSync2()
                return
            }

            this.registerConnectionHandler()

            val completedOrder = fastestCompletedOrder
            if (this.isSyncCompleted && completedOrder != null) {
                if (changeLogsOnly) {
                    startChangeLogsSync(completedOrder)
                }
                return
            }

            for ((order, channelSync) in querySyncs) {
                Logger2.debug(LogCategory.CHANNEL_SYNC, "order: " + order + ", channelSync running: " + channelSync)
                // A sync is restarted when its order is not marked active or its sync is not
                // running.
                if (!activeQuerySyncOrders.contains(order) || !channelSync!!.isRunning) {
                    startQuerySync2(channelSync!!, order)
                }

                if (changeLogsOnly) {
                    startChangeLogsSync(order)
                }
            }
        } else {
            stopChannelSync2()
        }
    }

    /**
     * Stops query syncs, then change-log syncs, then removes the reconnect handler, so a reconnect
     * cannot restart the sync afterwards.
     */
    @Synchronized
    override fun stopChannelSync2() {
        Logger2.debug(LogCategory.CHANNEL_SYNC, ">> ChannelSyncManager::stopChannelSync(). sync done: " + this.isSyncCompleted)
        this.stopQuerySyncs()
        this.stopChangeLogsSyncs()
        this.removeConnectionHandler()
    }

    /**
     * Reads under the order lock, so a reader never overlaps a recomputation of the same order.
     */
    fun getOldestChannel(order: ChannelListOrder): GroupChannelSortData? =
        synchronized(getOrderLock(order)) { oldestChannels[order] }

    /**
     * Ignored after completion. A null list adds nothing, but the set is still written back and
     * the oldest channel recomputed.
     */
    fun addSyncedChannels(order: ChannelListOrder, urls: List<String>?, oldestChannel: List<String>?) {
        val syncDone = this.isSyncCompleted
        Logger2.debug(LogCategory.CHANNEL_SYNC, "syncDone: " + syncDone + ", order : " + order + ", added : " + urls?.size)
        if (syncDone) {
            return
        }

        syncedChannelUrls[order].orEmpty()
            .toMutableSet()
            .apply {
                urls?.let { addAll(urls) }
                syncedChannelUrls[order] = this
                ChannelCache.putString(
                    order.syncedChannelUrlsKey, CollectionStrings.join(this)
                )
            }

        synchronized(getOrderLock(order)) { updateOldestChannel(order) }
    }

    companion object{

        /**
         * Shared by every instance. When true, startChannelSync2 stops instead of starting.
         */
        private var disabled = false
        /**
         * Runs on the executor thread and passes each result to onChangeLogsResult. A
         * SendbirdException is logged. The finally block always removes the map entry, so the next
         * start can create a new sync.
         */
        private fun runChangeLogsSync(
            changeLogsSync: ChannelChangeLogsSync,
            order: ChannelListOrder,
            manager: ChannelSyncManager
        ) {
            try {
                changeLogsSync.run2 { result -> onChangeLogsResult(manager, order, result as ChannelChangeLogsResult) }
                Logger2.debug(LogCategory.CHANNEL_SYNC, "ChannelChangeLogsSync done: $order")
            } catch (ex: SendbirdException) {
                Logger2.error(LogCategory.CHANNEL_SYNC, "ChannelChangeLogsSync interrupted: $order, e: $ex")
            } finally {
                manager.changeLogsSyncs.remove(order)
            }
        }

        /**
         * Orders channels with GroupChannel.compare, using the order and its own channelSortOrder.
         */
        private fun compareByOrder(order: ChannelListOrder): Comparator<GroupChannel> =
            Comparator<GroupChannel> { lhs, rhs ->
                GroupChannel.compare(
                    lhs,
                    rhs,
                    order,
                    order.channelSortOrder
                )
            }

        /**
         * The token is saved before anything else, even when the result holds no changes. Changes
         * are applied only before completion, and a stat is sent every time.
         */
        private fun onChangeLogsResult(
            manager: ChannelSyncManager,
            order: ChannelListOrder,
            result: ChannelChangeLogsResult
        ) {
            Logger2.debug(LogCategory.CHANNEL_SYNC, "channel changelogs callback. result: " + result)
            val token = result.token
            if (token != null) {
                manager.storeLastToken(order, token)
            }

            if (!manager.isSyncCompleted) {
                manager.applyChangeLogs(order, result)
            }

            manager.sendChangeLogStat(result)
        }

        /**
         * Completion is set only when run2 returns normally, so an exception leaves the sync
         * incomplete. In both cases finally re-arms a fresh ChannelSync for the query and unmarks
         * the order.
         */
        private fun runQuerySync(
            channelSync: ChannelSync,
            manager: ChannelSyncManager,
            order: ChannelListOrder
        ) {
            try {
                channelSync.run2 { result ->
                    onQuerySyncResult(manager,
                        order,
                        channelSync,
                        result as ChannelSyncResult
                        ) }


                manager.setSyncCompleted2(order)

                Logger2.debug(LogCategory.CHANNEL_SYNC, "channelSync done: " + order)
            } catch (ex: SendbirdException) {
                Logger2.debug(LogCategory.CHANNEL_SYNC, "channelSync interrupted: $order, e: ${Log.getStackTraceString(ex)}")
            } finally {
                manager.createQuerySync(channelSync.query)
                manager.activeQuerySyncOrders.remove(order)
            }
        }

        /**
         * An empty URL list saves neither URLs nor a token, so the stored page token does not move
         * forward. The stat is still sent.
         */
        private fun onQuerySyncResult(
            manager: ChannelSyncManager,
            order: ChannelListOrder,
            channelSync: ChannelSync,
            result: ChannelSyncResult) {

            if (result.urlList.isNotEmpty()) {
                manager.addSyncedChannels(order, result.urlList, null)

                manager.storeSyncToken(order, result.token)
            }

            manager.sendChannelSyncStat(order)
        }
    }
}
