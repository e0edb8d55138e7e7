/*
 * Defines the two argument-free splash routes.
 */
package ui.splash

import app.navigation.Route

enum class SplashRoute : Route {
    Root,
    Config;

    /**
     * Config, for example, becomes the base path plus /config.
     */
    override val path: String = "${ActivityLifecycleHandler.basePath}/${name.lowercase()}"
    override val arguments: Map<String, Any> = emptyMap()
}
