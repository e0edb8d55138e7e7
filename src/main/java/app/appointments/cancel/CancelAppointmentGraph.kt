/*
 * Navigation finds this graph by its route string and enters it at startRoute.
 */
package app.appointments.cancel

import app.navigation.Route
import app.navigation.Router

/**
 * The cancel appointment graph: choose a reason, then confirm. Its route prefixes the paths of
 * AppointmentRoute.
 */
object CancelAppointmentGraph : Router {
    override val route = "cancel-appointment"
    /**
     * The getter builds a fresh ReasonRoute with its default arguments on every read.
     */
    override val startRoute: Route get() = AppointmentRoute.ReasonRoute()
}
