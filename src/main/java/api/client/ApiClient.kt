/*
 * send2 returns the parsed body directly rather than through a callback.
 */
package api.client

import app.command.ApiRequest
import com.google.gson.JsonElement

/**
 * Sends the chat REST requests over HTTP.
 */
internal interface ApiClient {
    /**
     * Mutable, so the host can be changed after the client is built.
     */
    var baseUrl: String

    /**
     * Sends [apiRequest] and returns the parsed response body; the session key goes in the
     * Session-Key header when the request needs one.
     */
    fun send2(apiRequest: ApiRequest, sessionKey: String?): JsonElement

    /**
     * Drops pooled connections; cancelAll stops requests in flight.
     */
    fun evictAllConnections()

    fun cancelAll()
}
