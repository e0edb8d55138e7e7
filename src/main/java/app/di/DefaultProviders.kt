/*
 * Supplies the default database and command-factory providers that ClientModule uses for each
 * session; each provider lambda delegates to a private builder.
 */
package app.di

import app.command.CommandFactory
import app.session2.SessionState
import channel.cache.ChannelDatabase
import channel.cache.InMemoryChannelDatabase
import logging.LogCategory
import logging.Logger2
import params.InitParams

/**
 * Default factory implementations for session dependencies.
 */
internal object DefaultProviders {

    val defaultDbProvider = ChannelDatabaseProvider { initParams ->
        createDatabase(initParams)
    }

    val defaultCommandFactory = CommandFactoryProvider { context ->
        createCommandFactory(context)
    }

    private fun createDatabase(initParams: InitParams): ChannelDatabase {
        initParams.localCacheConfig.getSqlCipherConfig()
        // Each call logs under the DB category and returns a new InMemoryChannelDatabase instance.
        Logger2.log(LogCategory.DB, "No SqlcipherConfig. try initialize plain db")
        return InMemoryChannelDatabase()
    }

    /**
     * Each command factory is bound to the SessionState passed in for that session.
     */
    private fun createCommandFactory(context: SessionState): CommandFactory = chat.ChatCommandFactory(context)
}
