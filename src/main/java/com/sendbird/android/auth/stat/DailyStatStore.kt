/*
 * Persists per-day stats in a private SharedPreferences file, with one JSON string per record key
 * next to a last-sent timestamp. saveStat merges a new stat into the stored record for the same
 * day and type. markDeleted overwrites records with a "deleted" marker that blocks later saves to
 * that key. getPendingStats and countStats only look at keys that do not contain today's day
 * string. Writers are synchronized on the store instance and readers are not.
 */
package com.sendbird.android.auth.stat

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.auth2.GsonHolder
import logging.Logger2.debug as logd
import app.sendbird.util.Clock
import util.DataStore
import util.checkAppId

internal class DailyStatStore(context: Context, appId: String) {
    val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(
            PREFERENCE_AUTH_DAILY_STATS,
            Context.MODE_PRIVATE
        )
    }

    init {
        preferences.checkAppId(appId)
    }

    @Synchronized
    fun clear() {
        preferences.edit().clear().apply()
    }

    @Synchronized
    fun clearDisallowedStats(allowedStatTypes: Set<StatEventType>) {
        logd("clearDisallowedStats(allowedStatTypes: ${allowedStatTypes})")
        // A stat key is removed when its value is not a string, does not parse as a daily stat, or
        // parses to a type outside the allowed set, so unparseable values go as well.
        val disallowedStats = preferences.all.filter {
            val key = it.key
            isStatKey(key) && (
                it.value
                    ?.let { it as? String }
                    ?.let { statString -> parseDailyStat(statString) }
                    ?.let { stat -> allowedStatTypes.contains(stat.type) }
                    ?: false
                ).not()
        }
        preferences.edit {
            disallowedStats.forEach { keyValuePair -> remove(keyValuePair.key) }
        }
    }

    fun getPendingStats(): List<DailyStat> {
        return preferences.all.keys
            .filter {
                val key = it
                if (isStatKey(key).not()) return@filter false

                // Today's day string is recomputed for each key, and a key containing it stays out
                // until the day changes.
                val postedDateString = DataStore.format(Clock.now(), "yyyyMMdd") ?: return@filter false
                key.contains(postedDateString).not()
            }
            .mapNotNull {
                // Values that do not parse as a daily stat are skipped.
                preferences.getString(it, null)
                    ?.let { statString -> parseDailyStat(statString) }
            }
    }

    @Synchronized
    fun markDeleted(stats: List<DailyStat?>) {
        preferences.edit {
            // Nulls are skipped, and stats that share a record key produce a single write.
            stats
                .filterIsInstance<DailyStat>()
                .map { it.getRecordKey() }
                .toSet()
                .forEach { putString(it, "deleted") }
        }
    }

    fun getLastSentAt(): Long {
        return preferences.getLong(PREFERENCE_KEY_LAST_SENT_AT, 0)
    }

    @Synchronized
    fun updateLastSentAt(lastSentAt: Long = Clock.now()) {
        logd("DailyStats updateLastSentAt()")
        // Only moves forward: with 2000 stored, a call with 1500 or 2000 writes nothing.
        if (getLastSentAt() >= lastSentAt) {
            return
        }

        preferences.edit().putLong(PREFERENCE_KEY_LAST_SENT_AT, lastSentAt).apply()
    }

    fun countStats(): Int {
        if (preferences.all.keys.isEmpty()) {
            return 0
        }

        var count = 0
        // Counts every non-today stat key whatever its value, so keys holding the deleted marker
        // are counted too.
        preferences.all.keys.forEach { preferenceKey ->
            if (isStatKey(preferenceKey).not()) return@forEach

            val postedDateString = DataStore.format(Clock.now(), "yyyyMMdd") ?: return@forEach
            if (preferenceKey.contains(postedDateString)) return@forEach

            count++
        }
        return count
    }

    @Synchronized
    fun saveStat(stat: DailyStat) {
        val savedStatString = preferences.getString(stat.getRecordKey(), null)
        // Stats already marked as deleted are not written again
        if (savedStatString == "deleted") return

        // An existing record merges the new stat into itself, and a missing or unparseable record
        // is replaced by the new stat as is.
        val statToSave = savedStatString
            ?.let { statString -> parseDailyStat(statString) }
            ?.merge(stat) ?: stat

        val statString = GsonHolder.gson.toJson(statToSave)
        preferences.edit().putString(stat.getRecordKey(), statString).apply()
    }

    /**
     * Every key other than the last-sent and app-id keys is treated as a stat record.
     */
    private fun isStatKey(key: String): Boolean =
        key != PREFERENCE_KEY_LAST_SENT_AT &&
            key != PREFERENCE_KEY_APP_ID
}

private const val PREFERENCE_AUTH_DAILY_STATS = "com.sendbird.sdk.messaging.daily_record_stats_preference"
private const val PREFERENCE_KEY_LAST_SENT_AT = "PREFERENCE_KEY_LAST_SENT_AT"
private const val PREFERENCE_KEY_APP_ID = "PREFERENCE_KEY_APP_ID"
