/*
 * Stores each splash destination's screen lambda once in an object, for the navigation graph to
 * pass to composable.
 */
package ui.splash

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import serverconfig.ConfigScreen

internal object SplashNavGraphSingletons {
    /**
     * The back-stack entry is unused.
     */
    val rootContent: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        SplashScreen()
    }

    val configContent: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        ConfigScreen()
    }
}
