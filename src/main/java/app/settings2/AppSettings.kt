/*
 * Builds a settings page from a JSON object: the configs object becomes a map of raw JSON values,
 * and paging fields are read through JsonUtils with defaults false, empty text and 0.
 */
package app.settings2

import com.google.gson.JsonObject
import logging.Logger2
import app.sendbird.util.JsonUtils

data class AppSettings(
    val configs: Map<String, Any?>,
    val hasMore: Boolean,
    val next: String,
    val ts: Long,
) {
    constructor(json: JsonObject) : this(
        configs = configs(json),
        hasMore = JsonUtils.getBoolean(json, "has_more", false),
        next = JsonUtils.getString(json, "next", ""),
        ts = JsonUtils.getLong(json, "ts", 0L),
    )

    companion object {
        private fun configs(json: JsonObject): Map<String, Any?> {
            return try {
                val configs = json.getAsJsonObject("configs").entrySet()
                configs.associate { it.key to it.value }
            } catch (e: Exception) {
                Logger2.error("Failed to parse configs", e)
                emptyMap()
            }
        }
    }
}
