/*
 * Registers the tutorial navigation destination and its two screens, join-call and documents. Both
 * screens open with the vertical cover transition.
 */
package app.tutorial

import androidx.navigation.NavGraphBuilder
import app.navigation.ScreenTransition
import app.navigation.composable
import app.navigation.navDestination
import documents2.documentsScreen
import ui.joincall.joinCallScreen

/**
 * Adds all tutorial screens to the navigation graph.
 */
fun NavGraphBuilder.addTutorialGraph() {
    // The screens are registered inside the TutorialGraph destination, matching their route paths,
    // which start with TutorialGraph.path.
    navDestination(TutorialGraph) {
        addTutorialScreens()
    }
}

private fun NavGraphBuilder.addTutorialScreens() {
    composable(Route.JoinCallRoute, transition = ScreenTransition.CoverVertical) {
        joinCallScreen()
    }

    composable(Route.DocumentsRoute, transition = ScreenTransition.CoverVertical) {
        documentsScreen()
    }
}
