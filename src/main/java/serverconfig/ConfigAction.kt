/*
 * These are the actions ServerConfigViewModel.dispatch handles: going back, or choosing an
 * Environment.
 */
package serverconfig

import app.fixtures.Environment

sealed class ConfigAction {
    data object Back : ConfigAction()
    data class SelectServerConfig(val serverConfig: Environment) : ConfigAction()
}
