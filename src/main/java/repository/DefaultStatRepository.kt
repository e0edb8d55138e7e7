/*
 * Adapts DefaultStatStore to StatRepository for one app id: every read loads the whole stored
 * list, and onStatsSent rewrites the store without the uploaded entries, then stamps the send time
 * that the interval checks use.
 */
package repository

import android.content.Context
import app.auth2.GsonHolder
import com.sendbird.android.auth.stat.DefaultStatStore
import com.sendbird.android.auth.stat.Stat
import com.sendbird.android.auth.stat.StatEventType

internal class DefaultStatRepository(context: Context, appId: String) : StatRepository {
    private val store = DefaultStatStore(context, appId)

    override fun append(stat: Stat): Boolean {
        store.appendStat(stat)
        return true
    }

    /**
     * Returns the first limit entries in the store's order, or all of them when fewer are stored.
     */
    override fun getPendingStats(limit: Int): List<Stat> = store.getStats().take(limit)

    override fun countPendingStats(): Int = store.getStats().size

    override fun getLastSentAt(): Long = store.getLastSentAt()

    @Synchronized
    override fun onStatsSent(stats: List<Stat>) {
        // Stats are read back from JSON, so the sent ones are matched by their JSON.
        val sent = stats.map { GsonHolder.gson.toJson(it) }.toSet()
        // Two stored stats with equal JSON are both removed when one of them is in the sent list.
        store.saveStats(store.getStats().filter { GsonHolder.gson.toJson(it) !in sent })
        store.updateLastSentAt()
    }

    override fun clearDisallowedStats(allowedStatTypes: Set<StatEventType>) = store.clearDisallowedStats(allowedStatTypes)

    override fun clear() = store.clearAll()
}
