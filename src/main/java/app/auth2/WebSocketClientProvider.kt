/*
 * Takes only the AuthMain that the new client will belong to.
 */
package app.auth2

import websocket.WebSocketClient

/**
 * Builds the WebSocket client of one AuthMain.
 */
internal fun interface WebSocketClientProvider {
    fun createWebSocketClient(main: AuthMain): WebSocketClient
}
