/*
 * Persists stats as JSON strings in one string set of a private SharedPreferences file, together
 * with a last-sent time. The app id is checked against the preferences at construction. Loading
 * parses each string with parseNotificationStat and drops those that yield null.
 */
package com.sendbird.android.auth.stat

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import app.sendbird.util.Clock
import util.checkAppId
import app.auth2.GsonHolder
import logging.Logger2

internal class StatStorage(context: Context, appId: String) {
    private val preferences by lazy {
        context.getSharedPreferences(SP_STATS, MODE_PRIVATE)
    }

    /**
     * Returns a fresh mutable copy on every read, because the set SharedPreferences hands out must
     * not be modified. It is empty when nothing is stored.
     */
    private val storedStats: MutableSet<String>
        get() {
            val stats = preferences.getStringSet(KEY_STATS, mutableSetOf())
                ?: mutableSetOf()
            return stats.toMutableSet()
        }

    init {
        preferences.checkAppId(appId)
    }

    @Synchronized
    fun clearAll() {
        Logger2.debug("clearAll()")
        preferences.edit().clear().apply()
    }

    /**
     * Rewrites the set from loaded stats, so entries that failed to parse are also removed.
     */
    @Synchronized
    fun clearDisallowedStats(allowedStatTypes: Set<StatEventType>) {
        Logger2.debug("clearDisallowedStats(allowedStatTypes: $allowedStatTypes)")
        val filteredStats = loadStats().filter { allowedStatTypes.contains(it.statType) }

        saveStats(filteredStats)
    }

    @Synchronized
    fun clearStats() {
        Logger2.debug("clearStats()")
        val edit: SharedPreferences.Editor = preferences.edit()
        edit.remove(KEY_STATS)
        edit.apply()
    }

    /**
     * With nothing stored yet, returns the current time, so the value reads as just sent.
     */
    fun getLastSentAt(): Long {
        return preferences.getLong(KEY_LAST_SENT_AT, Clock.now())
    }

    fun loadStats(): List<Stat> {
        return storedStats.mapNotNull {
            parseNotificationStat(it)
        }
    }

    /**
     * Replaces the whole stored set. Stats with identical JSON collapse into a single entry.
     */
    @Synchronized
    fun saveStats(stats: List<Stat>) {
        val edit: SharedPreferences.Editor = preferences.edit()
        edit.putStringSet(
            KEY_STATS,
            stats
                .map {
                    GsonHolder.gson.toJson(it)
                }
                .toSet()
        )
        edit.apply()
    }

    /**
     * Only moves forward: if 1000 is stored, current 900 keeps 1000 and current 1200 stores 1200.
     */
    @Synchronized
    fun updateLastSentAt(current: Long = Clock.now()) {
        Logger2.debug("updateLastSentAt()")
        if (preferences.contains(KEY_LAST_SENT_AT) && getLastSentAt() >= current) {
            return
        }

        preferences.edit().putLong(KEY_LAST_SENT_AT, current).apply()
    }

    companion object {
        private const val KEY_LAST_SENT_AT = "PREFERENCE_KEY_LAST_SENT_AT"
        private const val KEY_STATS = "PREFERENCE_KEY_STATS"
        private const val SP_STATS = "com.sendbird.sdk.messaging.realtime_stats_preference"
    }
}
