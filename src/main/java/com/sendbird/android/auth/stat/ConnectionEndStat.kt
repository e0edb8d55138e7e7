/*
 * Builds the WebSocket disconnect stat from a close code and a reason, and compares stats by those
 * two values.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Stat of a closed WebSocket connection: the close code and reason.
 */
internal class ConnectionEndStat(
    @SerializedName(value = "error_code", alternate = ["errorCode"])
    private val errorCode: Int,
    @SerializedName("reason") private val reason: String
) : Stat(StatEventType.WS_DISCONNECT) {

    /**
     * Keys are written in snake case, whichever key the stat was read with. The "data" object is
     * added beside the base stat's fields.
     */
    override fun toJsonObject(): JsonObject {
        val dataObject = JsonObject().apply {
            addProperty("error_code", errorCode)
            addProperty("reason", reason)
        }
        return super.toJsonObject().also {
            it.add("data", dataObject)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectionEndStat) return false
        return errorCode == other.errorCode && reason == other.reason
    }

    /**
     * Agrees with equals. For example, code 1000 with an empty reason hashes to 31 * 1000 + 0 =
     * 31000.
     */
    override fun hashCode(): Int = 31 * errorCode + reason.hashCode()

    override fun toString(): String = "ConnectionEndStat(errorCode=$errorCode, reason=$reason)"
}
