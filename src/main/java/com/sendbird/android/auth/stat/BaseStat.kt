/*
 * Base of every stat, holding an event type, a timestamp that defaults to the current clock and a
 * formatted date, which Gson stores under "type", "ts" and "date" while toJsonObject writes the
 * type as "stat_type".
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import app.sendbird.util.Clock
import util.DataStore

sealed class BaseStat(
    @SerializedName("type") val type: StatEventType,
    @SerializedName("ts") open val timestamp: Long = Clock.now(),
    @SerializedName("date") private val date: String =
        DataStore.format(timestamp, "yyyy-MM-dd HH:mm:ss") ?: timestamp.toString()
) {
    open fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            addProperty("stat_type", type.value)
            addProperty("ts", timestamp)
            addProperty("date", date)
        }
    }
}
