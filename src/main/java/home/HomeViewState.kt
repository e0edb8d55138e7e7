/*
 * Starts with three tabs in Overview, Progress, Profile order, no badges and the first selected;
 * selectedItemIndex indexes items, so reordering the list changes which tab an index names.
 */
package home

import app.core.base.ViewState
import app.navigation.NavRoute

/**
 * [isLoading] holds the tabs back until the first refresh after sign-in has ended; [showDialog]
 * tells that a refresh failed.
 */
data class HomeViewState(
    val isLoading: Boolean = false,
    val showDialog: Boolean = false,
    val items: List<NavItem> = listOf(
        NavItem(HomeTabRoute.Overview),
        NavItem(HomeTabRoute.Progress),
        NavItem(HomeTabRoute.Profile),
    ),
    val selectedItemIndex: Int = 0,
) : ViewState {

    data class NavItem(
        val route: NavRoute,
        val badgeCount: Int = 0,
    )
}
