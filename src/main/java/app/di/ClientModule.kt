/*
 * Builds one connection factory from three injected providers and creates a new chat session on
 * each createSession call. Every constructor parameter defaults to an entry in ClientFactories or
 * DefaultProviders, so a caller can replace any single provider and keep the rest. The database
 * and command-factory providers are not used by the module itself; they are handed unchanged to
 * every ChatCore it creates.
 */
package app.di

import app.auth2.ApiClientProvider
import app.auth2.ClientFactories
import app.auth2.AuthMain
import app.auth2.ConnectionFactory
import app.auth2.RequestQueueProvider
import app.auth2.WebSocketClientProvider
import app.session2.ChatCore
import app.session2.SessionState
import params.InitParams

/**
 * Dependency container that wires connection management and session creation.
 *
 * Providers (db, command factory) are optional constructor parameters with defaults.
 */
internal class ClientModule(
    private val webSocketClientProvider: WebSocketClientProvider = ClientFactories.webSocketClientFactory,
    private val requestQueueProvider: RequestQueueProvider = ClientFactories.sessionManagerFactory,
    private val apiClientProvider: ApiClientProvider = ClientFactories.apiClientFactory,
    private val dbProvider: ChannelDatabaseProvider = DefaultProviders.defaultDbProvider,
    private val commandFactoryProvider: CommandFactoryProvider = DefaultProviders.defaultCommandFactory,
) {
    /**
     * Built once, when the module is constructed, from the three connection providers;
     * createSession does not read it.
     */
    val connectionManager: ConnectionFactory =
        ConnectionFactory(webSocketClientProvider, requestQueueProvider, apiClientProvider)

    fun createSession(initParams: InitParams, sendbirdAuthMain: AuthMain): ChatCore {
        // A fresh SessionState is made for every call, so two sessions never share one, while both
        // receive the same db and command-factory providers held by this module.
        val context = SessionState(initParams, sendbirdAuthMain)
        return ChatCore(initParams.appId, context, dbProvider, commandFactoryProvider)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientModule) return false
        // Equality compares connectionManager instead of the three providers that built it, so the
        // result depends on ConnectionFactory's own equals.
        if (connectionManager != other.connectionManager) return false
        if (dbProvider != other.dbProvider) return false
        if (commandFactoryProvider != other.commandFactoryProvider) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines all five constructor providers in declaration order with the usual
        // multiply-by-31 step.
        var result = webSocketClientProvider.hashCode()
        result = 31 * result + requestQueueProvider.hashCode()
        result = 31 * result + apiClientProvider.hashCode()
        result = 31 * result + dbProvider.hashCode()
        result = 31 * result + commandFactoryProvider.hashCode()
        return result
    }
}
