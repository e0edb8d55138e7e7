/*
 * Base for stats kept as one record per day and type, which the daily store combines through
 * merge.
 */
package com.sendbird.android.auth.stat

import com.google.gson.annotations.SerializedName
import util.DataStore

sealed class DailyStat(
    @SerializedName("statType") override val statType: StatEventType,
    timestamp: Long
) : Stat(statType, timestamp) {
    /**
     * Gives the eight-digit day, an underscore and the type value, or an empty string when
     * formatting fails.
     */
    fun getRecordKey(): String {
        val recordKeyPrefix = DataStore.format(timestamp, "yyyyMMdd") ?: return ""
        return "${recordKeyPrefix}_${statType.value}"
    }

    abstract fun merge(other: DailyStat): DailyStat
}
