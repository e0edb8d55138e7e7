/*
 * Registers the cancel-appointment destination group, which holds the reason screen and the
 * validation screen, each with its own transition and content lambda.
 */
package app.appointments.cancel

import androidx.navigation.NavGraphBuilder
import app.navigation.NavTransition
import app.navigation.Route
import app.navigation.composable
import app.navigation.navDestination

/**
 * Adds the navigation graph of the cancel appointment flow.
 */
fun NavGraphBuilder.addNavigationGraph() {
    navDestination(CancelAppointmentGraph) {
        buildNavigationGraph()
    }
}

private fun NavGraphBuilder.buildNavigationGraph() {
    // Both routes are built through their no-argument constructors, so they carry a random id and,
    // for validation, an empty reason code rather than a real appointment's values.
    val appointmentReasonRoute: Route = AppointmentRoute.ReasonRoute()
    val appointmentValidationRoute: Route = AppointmentRoute.ValidationRoute()

    composable(
        route = appointmentReasonRoute,
        transition = NavTransition.CoverVertical,
        content = CancelAppointmentNavGraphSingletons.appointmentDetailsScreen
    )

    composable(
        route = appointmentValidationRoute,
        transition = NavTransition.CoverHorizontal,
        content = CancelAppointmentNavGraphSingletons.cancelAppointmentScreen
    )
}
