/*
 * Registers the root and config splash screens as composable destinations within the
 * ActivityLifecycleHandler navigation destination.
 */
package ui.splash

import androidx.navigation.NavGraphBuilder
import app.navigation.NavTransition
import app.navigation.navDestination
import app.navigation.composable

fun NavGraphBuilder.buildGraph() = navDestination(ActivityLifecycleHandler) {
    composable(
        SplashRoute.Root,
        transition = NavTransition.None,
        content = SplashNavGraphSingletons.rootContent
    )

    // Unlike Root, no transition argument is passed here.
    composable(
        SplashRoute.Config,
        content = SplashNavGraphSingletons.configContent
    )
}
