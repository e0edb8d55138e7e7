/*
 * Holds the update graph's screen content as one shared lambda that renders UpdateScreen and
 * ignores the back stack entry.
 */
package ui.update

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.navigation.ScreenScope

object UpdateNavGraphSingletons {
    val content: @Composable ScreenScope.(NavBackStackEntry) -> Unit = {
        UpdateScreen()
    }
}
