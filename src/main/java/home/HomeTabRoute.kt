/*
 * Builds each tab's path once from its value, so Progress is home/tab/progress; tabs take no
 * arguments, and HomeViewState orders them Overview, Progress, Profile.
 */
package home

import app.navigation.NavRoute

/**
 * The tabs of the home screen; they are destinations of the home screen's own NavHost, under the
 * home graph's route.
 */
sealed class HomeTabRoute(value: String) : NavRoute {
    override val path: String = HomeRoute.route + "/tab/" + value
    override val arguments: Map<String, Any?> get() = emptyMap()

    data object Overview : HomeTabRoute("overview")

    data object Progress : HomeTabRoute("progress")

    data object Profile : HomeTabRoute("profile")
}
