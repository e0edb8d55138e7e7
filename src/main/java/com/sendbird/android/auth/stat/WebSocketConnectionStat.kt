/*
 * Records one WebSocket connection attempt as a WS_CONNECT stat. toJsonObject nests its fields
 * under "data" inside the object built by the Stat base class. The SerializedName alternates also
 * let Gson read camelCase keys such as hostUrl and errorCode when deserializing. equals, hashCode
 * and toString all work from the same eight constructor fields.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import app.sendbird.util.putAny as addIfNotNull

internal class WebSocketConnectionStat(
    @SerializedName("connection_id") private val connectionId: String,
    @SerializedName(value = "host_url", alternate = ["hostUrl"])
    private val hostUrl: String,
    @SerializedName(value = "success", alternate = ["isSucceeded"])
    private val success: Boolean,
    @SerializedName("latency") private val webSocketOpenedLatency: Long,
    @SerializedName("accum_trial") private val accumulatedTrial: Int,
    @SerializedName("logi_latency") private val logiReceivedLatency: Long?,
    @SerializedName(value = "error_code", alternate = ["errorCode"])
    private val errorCode: Int?,
    @SerializedName(value = "error_description", alternate = ["errorDescription"])
    private val errorDescription: String?,
) : Stat(StatEventType.WS_CONNECT) {

    /**
     * The five non-null fields are always written. The three nullable ones go through putAny,
     * which is imported under the name addIfNotNull. Each JSON key matches the field's primary
     * SerializedName.
     */
    override fun toJsonObject(): JsonObject {
        val dataObject = JsonObject().apply {
            addProperty("connection_id", connectionId)
            addProperty("host_url", hostUrl)
            addProperty("success", success)
            addProperty("latency", webSocketOpenedLatency)
            addProperty("accum_trial", accumulatedTrial)
            addIfNotNull("logi_latency", logiReceivedLatency)
            addIfNotNull("error_code", errorCode)
            addIfNotNull("error_description", errorDescription)
        }

        // The base object supplies the shared stat fields. Gson's add replaces any existing member
        // with the same name, so this block becomes the only "data" entry.
        return super.toJsonObject().also {
            it.add("data", dataObject)
        }
    }

    /**
     * Checks all eight fields in turn and returns false at the first difference. It does not call
     * super.equals, so no state from the Stat base class takes part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebSocketConnectionStat) return false

        if (connectionId != other.connectionId) return false
        if (hostUrl != other.hostUrl) return false
        if (success != other.success) return false
        if (webSocketOpenedLatency != other.webSocketOpenedLatency) return false
        if (accumulatedTrial != other.accumulatedTrial) return false
        if (logiReceivedLatency != other.logiReceivedLatency) return false
        if (errorCode != other.errorCode) return false
        if (errorDescription != other.errorDescription) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier pattern over the fields that equals compares: success adds 1 or
     * 0, and each null nullable field adds 0. This keeps equal stats at equal hashes.
     */
    override fun hashCode(): Int {
        var result = connectionId.hashCode()
        result = 31 * result + hostUrl.hashCode()
        result = 31 * result + (if (success) 1 else 0)
        result = 31 * result + webSocketOpenedLatency.hashCode()
        result = 31 * result + accumulatedTrial.hashCode()
        result = 31 * result + (logiReceivedLatency?.hashCode() ?: 0)
        result = 31 * result + (errorCode?.hashCode() ?: 0)
        result = 31 * result + (errorDescription?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WebSocketConnectionStat(" +
                "connectionId=$connectionId, " +
                "hostUrl=$hostUrl, " +
                "success=$success, " +
                "webSocketOpenedLatency=$webSocketOpenedLatency, " +
                "accumulatedTrial=$accumulatedTrial, " +
                "logiReceivedLatency=$logiReceivedLatency, " +
                "errorCode=$errorCode, " +
                "errorDescription=$errorDescription" +
                ")"
    }
}
