package app.appointments.cancel

import app.common.Uuid
import app.common.randomUuid
import app.navigation.Route

sealed class AppointmentRoute private constructor(
    route: String,
    override val arguments: Map<String, String>
) : Route {

    /**
     * Example: the reason route's path is the graph route followed by "/reason".
     */
    override val path: String = "${CancelAppointmentGraph.route}/$route"

    /**
     * ReasonRoute represents a route for navigating to the screen where a cancellation reason
     * is chosen for the appointment identified by its id.
     */
    class ReasonRoute(id: Uuid) : AppointmentRoute(
        route = "reason",
        arguments = mapOf("id" to id.toString())
    ) {
        /**
         * Random id and empty code exist only to produce the route pattern, never a real
         * destination.
         */
        constructor(): this(randomUuid())
    }

    class ValidationRoute(appointmentId: Uuid, cancellationReasonCode: String): AppointmentRoute(
        route = "validation",
        arguments = mapOf("appointmentId" to appointmentId.toString(), "cancellationReasonCode" to cancellationReasonCode),
    ) {
        constructor(): this(randomUuid(), "")
    }


}
