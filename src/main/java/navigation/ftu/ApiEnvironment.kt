/*
 * Declares the first-time-use navigation graph as a Router. It has a fixed route name and a start
 * destination that is read from Route each time it is asked for. Its create function makes an
 * AnyRoute with that name and no arguments, which opens the graph at its start destination.
 */
package navigation.ftu

import app.navigation.AnyRoute
import app.navigation.Router

/**
 * The first-time-use graph (intro, help, account check, login, activation), started at the intro.
 * Every route of navigation.ftu.Route is nested under [route].
 */
object ApiEnvironment : Router {
    override val route: String = "ftu"

    // A getter, so Route (which reads route while its objects are built) and this object can be
    // initialised in either order.
    override val startRoute: app.navigation.Route get() = Route.IntroRoute

    /**
     * A route to the graph itself, which opens its start destination.
     */
    fun create(): app.navigation.Route = AnyRoute(route, emptyMap())
}
