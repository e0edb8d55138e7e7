package app.auth2

import api.client.ApiClient
import clients.ClientProviders
import com.sendbird.android.auth.stat.t_2
import session.SessionManager
import websocket.WebSocketClient

object ClientFactories {
    /**
     * Each factory is a lambda over one ClientProviders call, so callers depend only on the
     * factory type and not on ClientProviders.
     */
    val webSocketClientFactory: WebSocketClientFactory = WebSocketClientFactory { main -> createWebSocketClient(main) };
    val sessionManagerFactory: SessionManagerFactory = SessionManagerFactory { main, apiClient, webSocketClient -> createAppClient(main, apiClient, webSocketClient) };
    val apiClientFactory: ApiClientFactory = ApiClientFactory { main, baseUrl, statCollectorManager -> createApiClient(main, baseUrl, statCollectorManager) };

    private fun createApiClient(main: AuthMain, baseUrl: String, statCollectorManager: t_2): ApiClient {
        return ClientProviders.createApiClient(main, baseUrl, statCollectorManager);
    }

    private fun createAppClient(main: AuthMain, apiClient: ApiClient, webSocketClient: WebSocketClient): SessionManager {
        return ClientProviders.createSessionManager(main, apiClient, webSocketClient);
    }

    private fun createWebSocketClient(main: AuthMain): WebSocketClient {
        return ClientProviders.createWebSocketClient(main);
    }
}
