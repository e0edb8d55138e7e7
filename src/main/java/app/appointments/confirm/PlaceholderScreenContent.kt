/*
 * Renders CategoryScreen; the navigation entry is not read.
 */
package app.appointments.confirm

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

@Composable
internal fun PlaceholderScreenContent(entry: NavBackStackEntry) {
    CategoryScreen()
}
