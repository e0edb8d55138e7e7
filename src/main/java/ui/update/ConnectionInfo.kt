/*
 * Declares the update navigation graph as a Router with the fixed route "update" and
 * UpdateRoute.UpdateApp as its start.
 */
package ui.update

import app.navigation.Route
import app.navigation.Router

/**
 * The update graph: only the "update required" screen.
 */
object ConnectionInfo : Router {
    override val route: String = "update"

    // A getter, so UpdateRoute (which reads route while its objects are built) and this object can
    // be initialised in either order.
    override val startRoute: Route get() = UpdateRoute.UpdateApp
}
