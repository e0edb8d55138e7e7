package config

import app.fixtures.Environment
import app.prefs.PrefsStore

internal object ServerConfigs {

/**
 * Retrieves the current environment configuration from preferences store.
 *
 * @param preferences The preferences store to retrieve the config from
 * @return The current environment configuration, defaults to Production if not found
 */
suspend fun getServerConfig(preferences: PrefsStore): Environment {
    // A missing value falls back to Production; an unknown name makes valueOf throw.
    val raw = preferences.getValue("server_config") as String?
    //bind to enum
    return raw?.let { Environment.valueOf(it) } ?: Environment.Production
}

/**
 * Sets the environment configuration in preferences store.
 *
 * @param preferences The preferences store to save the config to
 * @param config The environment configuration to set
 */
suspend fun setServerConfig(preferences: PrefsStore, config: Environment) {
    // Stores the enum name, which is what getServerConfig parses back.
    preferences.putValue("server_config", config.name)
}
}
