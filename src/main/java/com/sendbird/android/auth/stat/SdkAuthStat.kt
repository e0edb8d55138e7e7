/*
 * Replays a stored notification stat by sending its kept data object back under "data".
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * A notification stat as it was stored: its "data" object is kept as read and sent back unchanged.
 */
internal class SdkAuthStat(
    @SerializedName("data") private val data: JsonObject?
) : Stat(StatEventType.NOTIFICATION_STATS) {

    /**
     * A deep copy keeps the outgoing JSON apart from the stored data. Null data leaves the key
     * out.
     */
    override fun toJsonObject(): JsonObject {
        return super.toJsonObject().also { json ->
            data?.let { json.add("data", it.deepCopy()) }
        }
    }

    override fun toString(): String = "SdkAuthStat(data=$data)"
}
