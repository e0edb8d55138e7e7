/*
 * Builds an Apollo GraphQL client for baseUrl whose HTTP traffic runs through a Ktor client
 * wrapped in NetworkRequestExecutor. By default there is no environment or connecting state,
 * logging is off, and the engine comes from HttpEngines.create().
 */
package app.network2

import app.core.Environment
import com.apollographql.apollo.ApolloClient
import com.renletro.core.network.HttpEngines
import com.renletro.core.network.NetworkClients
import connection.ConnectingState
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.logging.LogLevel

fun createApiClient(
    baseUrl: String,
    environment: Environment? = null,
    connectingState: ConnectingState? = null,
    logLevel: LogLevel = LogLevel.NONE,
    httpEngine: HttpClientEngine = HttpEngines.create()
): ApolloClient =
    ApolloClient.Builder()
        .serverUrl(baseUrl)
        .httpEngine(
            NetworkRequestExecutor(
                NetworkClients.createClient(
                    environment = environment,
                    connectingState = connectingState,
                    logLevel = logLevel,
                    engine = httpEngine,
                    token = ""
                )
            )
        )
        .build()
