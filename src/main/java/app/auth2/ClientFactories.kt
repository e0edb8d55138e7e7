/*
 * Builds the network clients for an AuthMain through three provider values. The API client and the
 * web socket client are built independently. The NetworkClient factory takes both as inputs, so
 * those two must exist before it is called.
 */
package app.auth2

import api.client.ApiClient
import app.net.config.NetworkClient
import app.network.createApiClient
import app.network.createConnectionManager
import app.network.createWebSocketClient
import com.sendbird.android.auth.stat.StatManager
import websocket.WebSocketClient

internal object ClientFactories {
    /**
     * Each factory is a lambda over one app.network client function, so callers depend only on
     * the factory type and not on those functions.
     */
    val webSocketClientFactory: WebSocketClientProvider = WebSocketClientProvider { main -> createWebSocketClient(main) };
    /**
     * Takes the ApiClient and WebSocketClient that the other two factories produce and returns the
     * NetworkClient built by createConnectionManager.
     */
    val sessionManagerFactory: RequestQueueProvider = RequestQueueProvider { main, apiClient, webSocketClient -> createAppClient(main, apiClient, webSocketClient) };
    val apiClientFactory: ApiClientProvider = ApiClientProvider { main, baseUrl, statCollectorManager -> createApiClient(main, baseUrl, statCollectorManager) };

    /**
     * These private helpers share names with the imported extensions. A call with main as a
     * parameter picks the helper; a call with main as receiver picks the extension, so no
     * recursion happens.
     */
    private fun createApiClient(main: AuthMain, baseUrl: String, statCollectorManager: StatManager): ApiClient {
        return main.createApiClient(baseUrl, statCollectorManager);
    }

    private fun createAppClient(main: AuthMain, apiClient: ApiClient, webSocketClient: WebSocketClient): NetworkClient {
        return main.createConnectionManager(apiClient, webSocketClient);
    }

    private fun createWebSocketClient(main: AuthMain): WebSocketClient {
        return main.createWebSocketClient();
    }
}
