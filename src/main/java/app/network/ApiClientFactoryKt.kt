/*
 * Extension functions on AuthMain that build the network stack from its authContext: an HTTP API
 * client, a WebSocket client, and a connection manager that needs both of them, so those two must
 * be built first.
 */
package app.network

import api.client.ApiClient
import api.client.HttpApiClient
import app.auth2.AuthMain
import app.net.config.ConnectionManager
import app.net.config.NetworkClient
import app.net.config.NetworkReceiver
import user.UserInfo
import websocket.WebSocketClient
import websocket.WebSocketClientImpl
import websocket.WebSocketEventListener
import okhttp3.Dns
import com.google.gson.JsonObject
import com.sendbird.android.auth.stat.StatManager as t_2
import listeners.ListenerRegistry

/**
 * The default DNS resolver follows the context's DNS-fallback setting; callers may pass a
 * different one.
 */
internal fun AuthMain.createApiClient(baseUrl: String, statsCollectorManager: t_2, dns: Dns = NetworkReceiver(authContext.isUseDnsFallback)): ApiClient =
    HttpApiClient(authContext, baseUrl, statsCollectorManager, dns)

fun AuthMain.createWebSocketClient(broadcaster: ListenerRegistry<WebSocketEventListener> = ListenerRegistry(), dns: NetworkReceiver = NetworkReceiver(authContext.isUseDnsFallback)): WebSocketClient =
    WebSocketClientImpl(authContext, broadcaster, dns)

/**
 * AuthMain itself listens for request-queue events, and its sessionManager serves as the user
 * cache delegate.
 */
internal fun AuthMain.createConnectionManager(apiClient: ApiClient, webSocketClient: WebSocketClient): NetworkClient =
    ConnectionManager(authContext, apiClient, webSocketClient, statUploader, requestQueueEventListener = this, userCacheDelegate = sessionManager)

fun AuthMain.userCache(jsonObject: JsonObject): UserInfo = UserInfo(authContext, jsonObject)
