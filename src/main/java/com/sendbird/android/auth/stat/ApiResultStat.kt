/*
 * Builds the JSON payload for one API call statistic. The endpoint, method, success flag and
 * latency go into an inner object, and the error code and description are added through putAny.
 * That object is then attached as "data" to the base JSON that Stat produces.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName as JsonKey
import app.sendbird.util.putAny as putIfNotNull

internal data class ApiResultStat(
    @JsonKey("endpoint") private val endpoint: String,
    @JsonKey("httpMethod") private val httpMethod: String,
    @JsonKey("isSucceeded") private val isSucceeded: Boolean,
    @JsonKey("latency") private val latency: Long,
    @JsonKey("errorCode") private val errorCode: Int?,
    @JsonKey("errorDescription") private val errorDescription: String?
) : Stat(StatEventType.API_RESULT) {

    override fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            addProperty("endpoint", endpoint)
            addProperty("success", isSucceeded)
            addProperty("latency", latency)
            addProperty("method", httpMethod)

            putIfNotNull("error_code", errorCode)
            putIfNotNull("error_description", errorDescription)
        }.let {
            // The inner object is built first and added last under "data", on top of whatever
            // Stat.toJsonObject returns.
            super.toJsonObject().apply {
                add("data", it)
            }
        }
    }
}
