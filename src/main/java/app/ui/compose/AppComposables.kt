/*
 * Defines the root composable. It remembers a navigation controller, hands it to the injected
 * AppNavigator, and builds the nav host starting at Effect with five graphs registered in order.
 */
package app.ui.compose

import androidx.compose.runtime.LaunchedEffect
import org.koin.compose.koinInject
import androidx.navigation.compose.rememberNavController
import androidx.compose.runtime.Composable
import app.navigation.AppNavigator
import app.navigation.navHost
import ui.splash.Effect
import ui.splash.buildGraph
import navigation.ftu.addFtuNavGraph
import home.registerHomeGraph
import app.tutorial.addTutorialGraph
import ui.update.updateNavGraph

object AppComposables {
    val content: @Composable () -> Unit = {
        val navController = rememberNavController()

        val appNavigator = koinInject<AppNavigator>()
        LaunchedEffect(navController) {
            // The effect is keyed on navController, so the attach runs again only when a new
            // controller is remembered.
            appNavigator.attachNavController(navController)
        }

        navController.navHost(
            startDestination = Effect,
            builder = {
                buildGraph()
                addFtuNavGraph()
                registerHomeGraph()
                addTutorialGraph()
                updateNavGraph()
            }
        )
    }
}
