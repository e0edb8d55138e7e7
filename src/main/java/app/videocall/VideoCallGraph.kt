/*
 * Registers the video call graph with the navigation builder, mapping each screen to its
 * composable.
 */
package app.videocall

import androidx.navigation.NavGraphBuilder
import app.jalletia.screen
import app.navigation.NavTransition
import app.navigation.composable
import app.navigation.navigation

/**
 * Adds the video call screens; the prepare screen covers the one it is opened from.
 */
fun NavGraphBuilder.addVideoCallGraph() = navigation(VideoCall) {
    // The CoverVertical transition is what makes this screen cover the screen it is opened from.
    composable(VideoCall.Screen.Prepare, NavTransition.CoverVertical) { screen() }
}
