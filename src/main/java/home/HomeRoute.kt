package home

import app.navigation.AnyRoute
import app.navigation.NavRoute
import app.navigation.Route
import app.navigation.Router

/**
 * The home graph (the signed-in part of the app), started at its main screen.
 */
object HomeRoute : Router {
    override val route: String = "home"

    override val startRoute: Route get() = Main

    /**
     * The home screen with its tabs.
     */
    data object Main : NavRoute {
        override val path: String get() = "$route/main"
        override val arguments: Map<String, Any?> get() = emptyMap()
    }

    /**
     * A route to the graph itself, which opens its start destination.
     */
    fun create(): Route = AnyRoute(route, emptyMap())
}
