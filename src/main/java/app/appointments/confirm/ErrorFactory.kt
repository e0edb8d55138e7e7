/*
 * An AnyRoute made from the graph's route string with no arguments, so it matches the graph's own
 * entry.
 */
package app.appointments.confirm

import app.navigation.AnyRoute

/**
 * The route BookingViewModel.showError pops back to (inclusive): the booking graph itself, so the
 * whole flow closes and the screen below it shows again.
 */
object ErrorFactory {
    fun create(): app.navigation.Route = AnyRoute(BaseRoute.route, emptyMap())
}
