/*
 * Implements StatRepository over StatStorage by loading the whole stored list, changing it and
 * saving it back. The two writers are synchronized, so concurrent calls on one instance cannot
 * overwrite each other's changes.
 */
package repository

import android.content.Context
import app.auth2.GsonHolder
import com.sendbird.android.auth.stat.Stat
import com.sendbird.android.auth.stat.StatEventType
import com.sendbird.android.auth.stat.StatStorage

internal class NotificationStatRepository(context: Context, appId: String) : StatRepository {
    private val storage = StatStorage(context, appId)

    @Synchronized
    override fun append(stat: Stat): Boolean {
        storage.saveStats(storage.loadStats() + stat)
        return true
    }

    override fun getPendingStats(limit: Int): List<Stat> = storage.loadStats().take(limit)

    override fun countPendingStats(): Int = storage.loadStats().size

    override fun getLastSentAt(): Long = storage.getLastSentAt()

    @Synchronized
    override fun onStatsSent(stats: List<Stat>) {
        val sent = stats.map { GsonHolder.gson.toJson(it) }.toSet()
        storage.saveStats(storage.loadStats().filter { GsonHolder.gson.toJson(it) !in sent })
        // Stamped after the save, so the next interval counts from the moment the batch was
        // removed.
        storage.updateLastSentAt()
    }

    override fun clearDisallowedStats(allowedStatTypes: Set<StatEventType>) = storage.clearDisallowedStats(allowedStatTypes)

    override fun clear() = storage.clearAll()
}
