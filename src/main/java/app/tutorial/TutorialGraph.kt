/*
 * route is the compile-time constant "tutorial", and entering the graph opens Route.JoinCallRoute
 * first.
 */
package app.tutorial

import app.navigation.Router

/**
 * The tutorial graph; its path prefixes the tutorial routes.
 */
object TutorialGraph : Router {
    const val path = "tutorial"
    override val route = path
    override val startRoute: app.navigation.Route get() = Route.JoinCallRoute
}
