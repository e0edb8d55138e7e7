/*
 * startRoute is written as app.navigation.Route because this package has its own Route type, whose
 * CategoryRoute starts the flow.
 */
package app.appointments.confirm

import app.navigation.Router

/**
 * The booking graph; its route prefixes the paths of the booking routes.
 */
object BaseRoute : Router {
    override val route = "new-appointment"
    override val startRoute: app.navigation.Route get() = Route.CategoryRoute
}
