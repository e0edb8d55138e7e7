/*
 * Builds `AuthMain` instances from three providers held by the factory. For each one it adds a
 * network monitor built on the connectivity service of the caller's context. Only code in the same
 * module can construct the factory.
 */
package app.auth2

import android.content.Context
import android.net.ConnectivityManager

data class ConnectionFactory internal constructor(
  private val webSocketClientProvider: WebSocketClientProvider,
  private val requestQueueProvider: RequestQueueProvider,
  private val apiClientProvider: ApiClientProvider
) {

    fun createChatClient(
        params: InitParams, applicationStateHandler: ApplicationStateHandler
    ): AuthMain {
        // Each call makes a new monitor, but every `AuthMain` this factory builds shares the same
        // three providers. The cast throws if the context returns no connectivity service.
        val connectivityManager = params.context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val networkStateMonitor = NetworkStateMonitor(connectivityManager)

        return AuthMain(
            initParams = params,
            applicationStateHandler = applicationStateHandler,
            networkReceiver = networkStateMonitor,
            requestQueueProvider = requestQueueProvider,
            apiClientProvider = apiClientProvider,
            webSocketClientProvider = webSocketClientProvider,
        )
    }
}
