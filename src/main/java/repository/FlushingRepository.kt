/*
 * Stores the stats of one config type and uploads them in batches. append filters what is kept.
 * sendIfPossible decides whether an upload is due and schedules at most one at a time on this
 * object's own scheduler, where sendAll walks the repository batch by batch. The last sent time,
 * which onStatsSent moves forward, drives the interval checks.
 */
package repository

import app.sendbird.util.ApiResult
import app.sendbird.util.Clock
import app.sendbird.util.ExecutorFactory
import com.sendbird.android.auth.stat.Stat
import com.sendbird.android.auth.stat.StatConfig
import com.sendbird.android.auth.stat.StatConfigType
import com.sendbird.android.auth.stat.StatEventType
import com.sendbird.android.auth.stat.StatManager.StatState
import logging.Logger2
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Holds the stats of one config type in [repo] and hands them to [onFlushed] in batches when the
 * config says it is time. A batch is forgotten only when [onFlushed] gives no ApiError.
 * [intervalOnly]: the repository sends by time alone (one merged record a day makes counts
 * meaningless).
 */
internal class FlushingRepository(
    val type: StatConfigType,
    val repo: StatRepository,
    private val onFlushed: (List<Stat>) -> ApiResult,
    private val intervalOnly: Boolean = false
) {
    /**
     * Each type gets its own executor; once destroy shuts it down, sendIfPossible does nothing.
     */
    private val scheduler = ExecutorFactory.createScheduledExecutor("st-fr-${type.value}")
    private var scheduled: ScheduledFuture<*>? = null
    private var allowedStatTypes: Set<StatEventType> = StatEventType.values().toSet()
    private var state: StatState = StatState.PENDING

    /**
     * Stats are kept in every state but DISABLED.
     */
    fun append(state: StatState, stat: Stat): Boolean {
        // The state checked is the argument, not the one setState stored, so callers must pass the
        // current state.
        if (state == StatState.DISABLED || !allowedStatTypes.contains(stat.statType)) return false
        return repo.append(stat)
    }

    @Synchronized
    fun setState(state: StatState, config: StatConfig) {
        this.state = state
        when (state) {
            StatState.DISABLED -> {
                cancelScheduled()
                repo.clear()
            }
            // Enabling uploads only when the thresholds are met, after a random delay.
            StatState.ENABLED -> sendIfPossible(config, allowedStatTypes, forceSend = false, delayMs = null)
            else -> cancelScheduled()
        }
    }

    @Synchronized
    fun applyAllowedStats(allowedStatTypes: Set<StatEventType>) {
        // Copied so that later changes to the caller's set cannot change what append accepts.
        this.allowedStatTypes = allowedStatTypes.toSet()
        repo.clearDisallowedStats(this.allowedStatTypes)
    }

    /**
     * Schedules an upload when [forceSend] or the config's thresholds say so. Without [delayMs]
     * the upload waits a random time within the config's request delay range, so devices do not
     * all send at once.
     */
    @Synchronized
    fun sendIfPossible(
        statConfig: StatConfig,
        allowedStatTypes: Set<StatEventType>,
        forceSend: Boolean = true,
        delayMs: Long? = null
    ) {
        // Returns while an upload is still waiting or running; with no future, or a finished one,
        // a new upload can be scheduled.
        if (scheduler.isShutdown || scheduled?.isDone == false) return
        val count = repo.countPendingStats()
        if (count == 0) return
        // Example: with minIntervalSec 60, a last send 45 s ago gives false and one 60 s ago gives
        // true.
        val intervalPassed = Clock.now() - repo.getLastSentAt() >= TimeUnit.SECONDS.toMillis(statConfig.minIntervalSec)
        // Example with minStatCount 100 and lowerThreshold 10: 120 stats are due at once, 30 only
        // after the interval, and 5 only when forced.
        val due = when {
            forceSend -> true
            intervalOnly -> intervalPassed
            else -> count >= statConfig.minStatCount || (intervalPassed && count >= statConfig.lowerThreshold)
        }
        if (!due) return
        // nextLong's bound is exclusive, hence the +1; a range of 3 s picks from 0 to 3000 ms
        // inclusive.
        val delay = delayMs ?: Random.nextLong(TimeUnit.SECONDS.toMillis(statConfig.requestDelayRangeSec) + 1)
        Logger2.debug("[$type] upload of $count stats in $delay ms")
        scheduled = scheduler.schedule({ sendAll(statConfig.maxStatCountPerRequest, allowedStatTypes) }, delay, TimeUnit.MILLISECONDS)
    }

    private fun sendAll(batchSize: Int, allowedStatTypes: Set<StatEventType>) {
        // A batch size of zero or less would read nothing, so it becomes 1.
        val size = batchSize.coerceAtLeast(1)
        // Bounded by the batches pending at the start, so stats that cannot be removed never
        // loop forever.
        repeat(repo.countPendingStats() / size + 1) {
            val batch = repo.getPendingStats(size)
            if (batch.isEmpty()) return
            // Stats of disallowed types are not uploaded but are still removed with the batch
            // below, even when none of the batch was allowed.
            val allowed = batch.filter { allowedStatTypes.contains(it.statType) }
            if (allowed.isNotEmpty()) {
                val result = try {
                    onFlushed(allowed)
                } catch (e: Exception) {
                    Logger2.logException(e)
                    return
                }
                // An error keeps the stats for a later attempt.
                if (result is ApiResult.ApiError) return
            }
            repo.onStatsSent(batch)
            // A short batch means nothing is left. Example: 250 pending at size 100 sends 100,
            // 100, then 50 and stops.
            if (batch.size < size) return
        }
    }

    private fun cancelScheduled() {
        // Passing false lets an upload that has already started finish; only one that has not yet
        // begun is dropped.
        scheduled?.cancel(false)
        scheduled = null
    }

    fun destroy() {
        cancelScheduled()
        scheduler.shutdownNow()
    }
}
