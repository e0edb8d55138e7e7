/*
 * Adapts DailyStatStore to StatRepository. Only DailyStat values are stored, and pending records
 * are read fresh from the store on every call. Reporting sent stats marks those records and stamps
 * the send time.
 */
package repository

import android.content.Context
import com.sendbird.android.auth.stat.DailyStat
import com.sendbird.android.auth.stat.DailyStatStore
import com.sendbird.android.auth.stat.Stat
import com.sendbird.android.auth.stat.StatEventType

/**
 * One merged record per day and type; a day's record is pending only once the day is over.
 */
internal class DailyStatRepository(context: Context, appId: String) : StatRepository {
    private val store = DailyStatStore(context, appId)

    override fun append(stat: Stat): Boolean {
        // Any other kind of Stat is refused with false and not stored.
        val dailyStat = stat as? DailyStat ?: return false
        store.saveStat(dailyStat)
        return true
    }

    /**
     * Reads the whole pending list on every call and keeps the first limit entries; a negative
     * limit makes take throw IllegalArgumentException.
     */
    override fun getPendingStats(limit: Int): List<Stat> = store.getPendingStats().take(limit)

    override fun countPendingStats(): Int = store.getPendingStats().size

    override fun getLastSentAt(): Long = store.getLastSentAt()

    override fun onStatsSent(stats: List<Stat>) {
        // Sent records are marked, so a late merge into the same day does not send them again.
        store.markDeleted(stats.filterIsInstance<DailyStat>())
        store.updateLastSentAt()
    }

    override fun clearDisallowedStats(allowedStatTypes: Set<StatEventType>) = store.clearDisallowedStats(allowedStatTypes)

    override fun clear() = store.clear()
}
