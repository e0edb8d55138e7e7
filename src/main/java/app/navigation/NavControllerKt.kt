package app.navigation

import android.os.Bundle
import androidx.navigation.NavController

internal fun NavController.clearBackStackEntries() {
  // Popping destination id 0 inclusively is used to clear every entry from the back stack.
  popBackStack(0, true)
}

internal fun NavController.navigateRoute(
  route: Route,
  transition: NavTransition?,
) {
  val routeName = route.routeWithTransition(transition).routePattern(true)
  navigate(routeName)
}

internal fun NavController.navigateInternal(route: Route.NavRoute) {
  // With no path, arguments go to the previous entry, which becomes visible after the single pop
  // below.
  val backStack = if (route.path.isEmpty()) {
    this.previousBackStackEntry
  } else {
    this.getBackStackEntry(route.path)
  }

  // Arguments are written into the target entry's SavedStateHandle before popping, so the screen
  // returned to can read them.
  route.arguments.forEach { (key, value) ->
    backStack?.savedStateHandle?.set(key, value)
  }

  if (route.path.isEmpty()) {
    this.popBackStack()
  } else {
    val routeName = backStack!!.destination.route!!
    // route.internal decides whether the named destination itself is popped too (inclusive).
    this.popBackStack(routeName, route.internal)
  }
}

internal fun Bundle.extractArguments(): Map<String, Any?> {
  // Navigation-internal keys and the transition argument are left out so only screen arguments are
  // reported; a null value in any other key is reported as null.
  val excluded = setOf("transition", "android-support-nav:controller:deepLinkIntent", "email")
  return this.keySet()
    .filter { it !in excluded }
    .associateWith { this.get(it) }
}
