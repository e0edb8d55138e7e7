/*
 * Builds a minimal navigation graph by hand under Robolectric and checks how AppNavigator changes
 * the back stack when the activity receives a new intent. Every test begins with start and then
 * detail on the stack, so a reset and a no-op can be told apart by the routes left.
 */
package app.navigation

import android.content.Intent
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.Navigator
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.telemetry.AnalyticsTracker
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppNavigatorTest {

    /**
     * A navigator with no UI of its own, registered with the provider under the name "plain". It
     * only creates bare destinations for the graph.
     */
    @Navigator.Name("plain")
    private class PlainNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
    }

    private lateinit var navController: NavHostController
    private lateinit var navigator: AppNavigator

    @Before
    fun setUp() {
        navController = NavHostController(ApplicationProvider.getApplicationContext())
        navController.navigatorProvider.addNavigator(PlainNavigator())
        // Destinations are created from the navigator instance the controller's provider holds.
        val plain = navController.navigatorProvider.getNavigator(PlainNavigator::class.java)
        // The root graph has no route, as the app's NavHost builds it.
        val graph = NavGraph(navController.navigatorProvider.getNavigator(NavGraphNavigator::class.java))
        // Like the app's destinations, each carries the "transition" argument.
        for (name in listOf("start", "detail")) {
            graph.addDestination(NavDestination(plain).apply {
                route = name
                addArgument("transition", navArgument("transition") { type = NavType.StringType; defaultValue = "None" }.argument)
            })
        }
        // start is the destination a reset leaves on the stack.
        graph.setStartDestination("start")
        navController.graph = graph

        navigator = AppNavigator(AnalyticsTracker(null, null))
        // Attached before the first navigate, so AppNavigator works on this controller's back
        // stack.
        navigator.attachNavController(navController)
        // The stack is now the root graph, then start, then detail.
        navController.navigate("detail")
    }

    private fun routesOnBackStack() =
        navController.currentBackStack.value.mapNotNull { it.destination.route }

    @Test
    fun viewIntentResetsTheBackStackToTheStartDestination() {
        // A VIEW intent removes detail and leaves only start.
        navigator.onNewIntent(Intent(Intent.ACTION_VIEW))

        assertEquals(listOf("start"), routesOnBackStack())
    }

    @Test
    fun otherIntentsLeaveTheBackStackAlone() {
        // A MAIN intent must leave both entries in place.
        navigator.onNewIntent(Intent(Intent.ACTION_MAIN))

        assertEquals(listOf("start", "detail"), routesOnBackStack())
    }
}
