/*
 * Keeps unsent stats in a private SharedPreferences file as a set of JSON strings, together with a
 * stat counter and a last-sent timestamp. appendStat and clearDisallowedStats rebuild the set from
 * parsed stats, so a stored entry that no longer parses disappears on the next such write. Writers
 * are synchronized on the instance and readers are not.
 */
package com.sendbird.android.auth.stat

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.auth2.GsonHolder
import logging.Logger2.debug as logd
import app.sendbird.util.Clock
import util.checkAppId

internal class DefaultStatStore(context: Context, appId: String) {
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(
            PREFERENCE_AUTH_DEFAULT_STATS,
            Context.MODE_PRIVATE
        )
    }

    init {
        preferences.checkAppId(appId)
    }

    /**
     * Copies the stored set into a new one, so callers never hold the instance returned by the
     * preferences.
     */
    private fun getStatStrings(): Set<String> {
        return preferences.getStringSet(
            PREFERENCE_KEY_STATS,
            mutableSetOf<String>()
        )?.toMutableSet() ?: mutableSetOf()
    }

    fun getStats(): List<Stat> {
        return getStatStrings().map { parseStat(it) }.filterNotNull()
    }

    fun getLastSentAt(): Long {
        // Defaults to now when nothing is stored, whereas updateLastSentAt compares against a
        // default of zero.
        return preferences.getLong(PREFERENCE_KEY_LAST_SENT_AT, Clock.now())
    }

    fun getStatCount(): Int {
        return preferences.getInt(PREFERENCE_KEY_STAT_COUNT, 0)
    }

    @Synchronized
    fun clearAll() {
        logd("clearAll()")
        preferences.edit().clear().apply()
    }

    @Synchronized
    fun clearStats() {
        logd("clearStats()")
        // Drops the stats and resets the counter but keeps the last-sent timestamp.
        preferences.edit {
            remove(PREFERENCE_KEY_STATS)
            putInt(PREFERENCE_KEY_STAT_COUNT, 0)
        }
    }

    @Synchronized
    fun clearDisallowedStats(allowedStatTypes: Set<StatEventType>) {
        logd("clearDisallowedStats(allowedStatTypes: ${allowedStatTypes})")
        saveStats(
            getStats().filter { allowedStatTypes.contains(it.type) },
        )
    }

    @Synchronized
    fun appendStat(stat: Stat) {
        logd("appendStat(stat: ${stat})")
        // Identical JSON strings collapse into one set entry, yet the counter still grows by one,
        // so it counts appends rather than distinct entries.
        val newStats = (getStats() + stat).mapNotNullTo(LinkedHashSet()) {
            GsonHolder.gson.toJson(it)
        }
        val newCount = getStatCount() + 1

        preferences.edit {
            putStringSet(PREFERENCE_KEY_STATS, newStats)
                .putInt(PREFERENCE_KEY_STAT_COUNT, newCount)
        }
    }

    @Synchronized
    fun saveStats(stats: List<Stat?>) {
        // The counter becomes the list size, including nulls and any duplicates that the set
        // collapses.
        preferences.edit {
            putStringSet(
                PREFERENCE_KEY_STATS,
                stats.map { GsonHolder.gson.toJson(it) }.toSet()
            )
                .putInt(PREFERENCE_KEY_STAT_COUNT, stats.size)
        }
    }

    @Synchronized
    fun updateLastSentAt(lastSentAt: Long = Clock.now()) {
        logd("updateLastSentAt()")
        if (preferences.getLong(PREFERENCE_KEY_LAST_SENT_AT, 0L) >= lastSentAt) {
            return
        }

        preferences.edit().putLong(PREFERENCE_KEY_LAST_SENT_AT, lastSentAt).apply()
    }
}

private const val PREFERENCE_AUTH_DEFAULT_STATS = "com.sendbird.sdk.messaging.default_stats_preference"
private const val PREFERENCE_KEY_STATS = "PREFERENCE_KEY_STATS"
private const val PREFERENCE_KEY_LAST_SENT_AT = "PREFERENCE_KEY_LAST_SENT_AT"
private const val PREFERENCE_KEY_STAT_COUNT = "PREFERENCE_KEY_STAT_COUNT"
