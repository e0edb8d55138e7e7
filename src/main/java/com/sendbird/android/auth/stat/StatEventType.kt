/*
 * Lists the stat event types with their string values, the config group each uses (DEFAULT unless
 * given) and an isExternal flag. The SerializedName on each constant makes Gson write and read
 * that same string.
 */
package com.sendbird.android.auth.stat

import com.google.gson.annotations.SerializedName

enum class StatEventType constructor(
    val value: String,
    val statConfigType: StatConfigType = StatConfigType.DEFAULT,
    val isExternal: Boolean = false
) {
    @SerializedName("api:result") API_RESULT("api:result"),
    @SerializedName("ws:connect") WS_CONNECT("ws:connect"),
    @SerializedName("ws:disconnect") WS_DISCONNECT("ws:disconnect"),
    @SerializedName("feature:local_cache") FEATURE_LOCAL_CACHE("feature:local_cache", StatConfigType.DAILY),
    @SerializedName("feature:local_cache_event") FEATURE_LOCAL_CACHE_EVENT("feature:local_cache_event"),
    @SerializedName("noti:stats") NOTIFICATION_STATS("noti:stats", StatConfigType.NOTIFICATION, true);

    companion object {
        /**
         * Matching ignores case, so "WS:CONNECT" returns WS_CONNECT. Null or unknown input matches
         * no constant and returns null.
         */
        fun fromValue(value: String?): StatEventType? = values().firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
