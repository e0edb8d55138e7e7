package home

import androidx.compose.ui.graphics.painter.Painter
import app.navigation.NavRoute

/**
 * One tab of the bottom bar as drawn: its route, icon, label and the count its badge shows (no
 * badge at 0).
 */
data class NavigationItem(
    val route: NavRoute,
    val icon: Painter,
    val title: String,
    val badgeCount: Int,
)
