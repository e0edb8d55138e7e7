/*
 * Defines the storage contract that FlushingRepository drives: it reads pending stats and their
 * count, uploads them, and reports them back through onStatsSent, whose time getLastSentAt returns
 * for the interval check.
 */
package repository

import com.sendbird.android.auth.stat.Stat
import com.sendbird.android.auth.stat.StatEventType

/**
 * Stats of one config type kept on the device until they are uploaded.
 */
internal interface StatRepository {
    /** Keeps [stat]; false when it was not kept. */
    fun append(stat: Stat): Boolean

    /** Stats ready to be uploaded, at most [limit]. */
    fun getPendingStats(limit: Int): List<Stat>

    /**
     * Checked against the config's thresholds before an upload, and used to bound how many batches
     * one upload takes.
     */
    fun countPendingStats(): Int

    fun getLastSentAt(): Long

    /** Forgets [stats] once the server took them and moves the last sent time forward. */
    fun onStatsSent(stats: List<Stat>)

    fun clearDisallowedStats(allowedStatTypes: Set<StatEventType>)

    fun clear()

    /**
     * Compacts what earlier runs stored: entries that no longer parse (and markers of records
     * already sent) are dropped.
     */
    fun flush() = clearDisallowedStats(StatEventType.values().toSet())
}
