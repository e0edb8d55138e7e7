/*
 * Builds the nested booking navigation graph: addRoutes opens a graph under BaseRoute, and
 * registerDestinations attaches four screens from one shared singleton, each bound to its route
 * and transition.
 */
package app.appointments.confirm

import androidx.navigation.NavGraphBuilder
import app.appointments.confirm.Route.CategoryRoute
import app.appointments.confirm.Route.ConfirmRoute
import app.appointments.confirm.Route.ProviderRoute
import app.appointments.confirm.Route.SlotRoute
import app.navigation.NavTransition
import app.navigation.composable
import app.navigation.navigation

internal fun NavGraphBuilder.addRoutes() = navigation(BaseRoute) {
    registerDestinations(this)
}

private fun registerDestinations(graphBuilder: NavGraphBuilder) {
    val screens = NewAppointmentNavGraphSingletons.instance
    // The category screen slides in vertically, while the three later steps slide horizontally.
    // ProviderRoute(), SlotRoute() and ConfirmRoute() are built with their default randomUuid
    // booking ids.
    graphBuilder.composable(CategoryRoute, NavTransition.CoverVertical, screens.placeholderScreen)
    graphBuilder.composable(ProviderRoute(), NavTransition.CoverHorizontal, screens.bookingScreen)
    graphBuilder.composable(SlotRoute(), NavTransition.CoverHorizontal, screens.detailScreen)
    graphBuilder.composable(ConfirmRoute(), NavTransition.CoverHorizontal, screens.summaryScreen)
}
