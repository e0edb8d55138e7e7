/*
 * Names the home graph and the two screens it owns directly; child paths are built from route, so
 * Main is home/main and GrantNotification is home/grant-notification, both with empty argument
 * maps. Changing route also moves the HomeTabRoute and SettingsSection paths, which are built from
 * it.
 */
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
     * The request for the notification permission, opened over the home screen; it goes back
     * with "result".
     */
    data object GrantNotification : NavRoute {
        override val path: String get() = "$route/grant-notification"
        override val arguments: Map<String, Any?> get() = emptyMap()
    }

    /**
     * A route to the graph itself, which opens its start destination.
     */
    fun create(): Route = AnyRoute(route, emptyMap())
}
