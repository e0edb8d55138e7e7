/*
 * Defines the booking flow's routes. Each appends its name to BaseRoute.route to form its path.
 * Every route except CategoryRoute carries a bookingId argument, which defaults to a new random
 * id.
 */
package app.appointments.confirm

import app.common.Uuid
import app.common.randomUuid

sealed class Route(
    name: String,
    private val params: Map<String, String> = mapOf(),
) : app.navigation.Route {
    /**
     * Computed once at construction, so the path of a SlotRoute is BaseRoute.route followed by
     * "/slot".
     */
    private val route = BaseRoute.route + "/$name"
    override val arguments: Map<String, String>
        get() = params
    override val path: String
        get() = route

    data object CategoryRoute : Route("category") {
        override fun toString(): String {
            return "Category"
        }
    }

    class ConfirmRoute(bookingId: Uuid = randomUuid()) :
        Route("confirm", mapOf("bookingId" to bookingId.toString()))

    class SlotRoute(bookingId: Uuid = randomUuid()) :
        Route("slot", mapOf("bookingId" to bookingId.toString()))

    class ProviderRoute(bookingId: Uuid = randomUuid()) :
        Route("provider", mapOf("bookingId" to bookingId.toString()))
}
