/*
 * Reads one page of the app config reply. Each accessor looks its key up in the wrapped JSON on
 * every call.
 */
package config

import app.sendbird.util.JsonUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * One page of the app configs (app settings) the server reply holds: the configs by key (for
 * example "message_purge_offset"), the time of the newest config (ts) and, when more configs
 * follow, the token of the next page.
 */
class AppConfigPage(private val json: JsonObject) {
    /**
     * With no configs object the result is an empty map. Otherwise the entries keep their raw JSON
     * values.
     */
    fun configs(): Map<String, JsonElement> =
        JsonUtils.getJsonObject(json, "configs")?.entrySet()?.associate { it.key to it.value } ?: emptyMap()

    /**
     * Missing keys fall back to false, an empty token and 0.
     */
    fun hasNext(): Boolean = JsonUtils.getBoolean(json, "has_next", false)

    fun nextToken(): String = JsonUtils.getString(json, "next", "")

    fun timestamp(): Long = JsonUtils.getLong(json, "ts", 0L)
}
