/*
 * Turns stored JSON strings back into concrete stats by reading the "type" field and handing the
 * whole string to Gson for the matching class. Malformed JSON, unknown or unhandled types and Gson
 * failures all give null, and exceptions are logged.
 */
package com.sendbird.android.auth.stat

import com.sendbird.android.auth.stat.StatEventType.API_RESULT
import com.sendbird.android.auth.stat.StatEventType.FEATURE_LOCAL_CACHE
import com.sendbird.android.auth.stat.StatEventType.FEATURE_LOCAL_CACHE_EVENT
import com.sendbird.android.auth.stat.StatEventType.NOTIFICATION_STATS
import com.sendbird.android.auth.stat.StatEventType.WS_CONNECT
import com.sendbird.android.auth.stat.StatEventType.WS_DISCONNECT
import app.auth2.GsonHolder
import logging.Logger2.logException
import app.sendbird.util.JsonUtils

internal fun parseStat(statJson: String): Stat? {
    val jsonObject = JsonUtils.parseJsonObjectOrNull(statJson) ?: return null
    // A missing or unrecognized type value ends parsing here, before Gson runs.
    val type = StatEventType.fromValue(JsonUtils.getString(jsonObject, "type")) ?: return null

    try {
        return when (type) {
            // Only these four types are read here, and local-cache daily and notification stats
            // give null and are left to the two parsers below.
            WS_CONNECT -> GsonHolder.gson.fromJson(statJson, WebSocketConnectionStat::class.java)
            API_RESULT -> GsonHolder.gson.fromJson(statJson, ApiResultStat::class.java)
            WS_DISCONNECT -> GsonHolder.gson.fromJson(statJson, ConnectionEndStat::class.java)
            FEATURE_LOCAL_CACHE_EVENT -> GsonHolder.gson.fromJson(statJson, StatEvent::class.java)
            else -> null
        }
    } catch (e: Exception) {
        logException(e)
    }

    return null
}

internal fun parseDailyStat(statJson: String): DailyStat? {
    val jsonObject = JsonUtils.parseJsonObjectOrNull(statJson) ?: return null
    val type = StatEventType.fromValue(JsonUtils.getString(jsonObject, "type")) ?: return null

    try {
        return when (type) {
            // Every other type gives null, so the daily store treats such records as unparseable.
            FEATURE_LOCAL_CACHE -> GsonHolder.gson.fromJson(statJson, LocalCacheStat::class.java)
            else -> null
        }
    } catch (e: Exception) {
        logException(e)
    }

    return null
}

internal fun parseNotificationStat(statJson: String): Stat? {
    val jsonObject = JsonUtils.parseJsonObjectOrNull(statJson) ?: return null
    val type = StatEventType.fromValue(JsonUtils.getString(jsonObject, "type")) ?: return null

    try {
        return when (type) {
            // Notification stats are kept apart from parseStat, which returns null for this type.
            NOTIFICATION_STATS -> GsonHolder.gson.fromJson(statJson, SdkAuthStat::class.java)
            else -> null
        }
    } catch (e: Exception) {
        logException(e)
    }

    return null
}
