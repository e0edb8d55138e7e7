/*
 * Returns the same CategoryRoute that BaseRoute uses as its start.
 */
package app.appointments.confirm

/**
 * Entry of the booking flow: its first step, where the user picks a category.
 */
object BookingRoute {
    fun create(): app.navigation.Route = Route.CategoryRoute
}
