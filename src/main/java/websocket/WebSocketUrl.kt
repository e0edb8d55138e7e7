/*
 * Assembles the socket URL from the host and an ordered query: app id, the login fields, user
 * agent and foreground flag, with the SDK's prebuilt query appended last.
 */
package websocket

import app.util.SendResult
import java.net.URLEncoder

/**
 * The URL the socket opens. The login travels in its query: user_id and access_token for a first
 * login, key (the session key) for a reconnect; the server answers with a LOGI frame.
 */
internal object WebSocketUrl {
    fun build(
        host: String,
        appId: String,
        login: SendResult<Pair<String, String?>, String>,
        userAgent: String,
        sdkQuery: String,
        isForeground: Boolean,
    ): String {
        val params = LinkedHashMap<String, String>()
        params["ai"] = appId
        when (login) {
            is SendResult.StringSyncToken -> {
                params["user_id"] = login.value.first
                // When the token is null, access_token is left out altogether rather than sent
                // empty.
                login.value.second?.let { params["access_token"] = it }
            }
            is SendResult.FailureResult -> params["key"] = login.value
        }
        params["SB-User-Agent"] = userAgent
        // The foreground flag goes as "1" or "0".
        params["active"] = if (isForeground) "1" else "0"
        // Only values are URL-encoded. Keys are written as they stand, so a key such as
        // SB-User-Agent must already be valid in a query.
        val query = params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        // The SDK query comes as it is built, already in key=value form.
        val sdk = if (sdkQuery.isEmpty()) "" else "&$sdkQuery"
        return host.trimEnd('/') + "/?" + query + sdk
    }
}
