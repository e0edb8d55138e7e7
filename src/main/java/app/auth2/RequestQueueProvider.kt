/*
 * The AuthMain is both the queue's owner and its listener, so the queue calls back into it. Both
 * clients must exist before the queue is built.
 */
package app.auth2

import api.client.ApiClient
import app.net.config.NetworkClient
import websocket.WebSocketClient

/**
 * Builds the request queue of one AuthMain over its REST and WebSocket clients; the AuthMain is
 * the queue's listener for commands and connection state.
 */
internal fun interface RequestQueueProvider {
    fun createRequestQueue(networkService: AuthMain, apiClient: ApiClient, webSocketClient: WebSocketClient): NetworkClient
}
