/*
 * Registers the update-app screen inside the ConnectionInfo nested graph, presented with a
 * vertical cover transition.
 */
package ui.update

import androidx.navigation.NavGraphBuilder
import app.navigation.NavTransition
import app.navigation.navigation
import app.navigation.screen

fun NavGraphBuilder.updateNavGraph() {
    navigation(ConnectionInfo) {
        screen(
            UpdateRoute.UpdateApp,
            NavTransition.CoverVertical,
            UpdateNavGraphSingletons.content
        )
    }
}
