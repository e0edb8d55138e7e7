/*
 * Builds Compose navigation graphs whose destinations each carry a "transition" argument naming a
 * NavTransition. composable registers a route pattern with a placeholder for every argument plus
 * transition. navigateRoute fills the same pattern with encoded values. NavHost picks each
 * animation from that argument or from saved-state overrides. On entering a screen, the target's
 * transition is stored as the previous entry's "pop_transition", so going back replays the same
 * transition in reverse.
 */
package app.navigation

import android.net.Uri
import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import ui.core.composables.ModalBottomSheetHost

@Composable
fun NavHost(
  navController: NavHostController,
  router: Router,
  builder: NavGraphBuilder.() -> Unit,
) {
  // The navigation host is placed inside ModalBottomSheetHost, and its start destination is
  // router.route.
  ModalBottomSheetHost {
    val start = router.route

    // enterTransition records the target's transition on the entry being left before choosing its
    // own animation. The pop lambdas then read that record from the entry being returned to and
    // fall back to the leaving entry's argument. transitionFromBundle throws when a destination
    // has no transition argument.
    NavHost(
      navController = navController,
      startDestination = start,
      enterTransition = {
        initialState.savedStateHandle.setPopTransition(targetState.arguments.transitionFromBundle())
        targetState.savedStateHandle.enterTransitionFrom()?.enterTransition()
          ?: targetState.arguments.transitionFromBundle().enterTransition()
      },
      exitTransition = {
        val transition = targetState.arguments.transitionFromBundle()

        transition.exitTransition()
      },
      popEnterTransition = {
        val transition = targetState.savedStateHandle.popTransitionFrom()
          ?: initialState.arguments.transitionFromBundle()

        transition.popEnterTransition()
      },
      popExitTransition = {
        val transition = targetState.savedStateHandle.popTransitionFrom()
          ?: initialState.arguments.transitionFromBundle()

        transition.popExitTransition()
      },
      builder = builder,
    )
  }
}

/**
 * The nested graph's start destination is the placeholder pattern of startRoute, and the graph
 * itself is registered under variant.route.
 */
fun NavGraphBuilder.navDestination(
  variant: Router,
  builder: NavGraphBuilder.() -> Unit,
) {
  destination(
    NavGraphBuilder(provider, variant.startRoute.routePattern(false), variant.route)
      .apply(builder),
  )
}

/**
 * Registers a destination whose pattern and navArguments both include transition, which defaults
 * to CrossDissolve.
 */
fun NavGraphBuilder.composable(
  route: Route,
  transition: NavTransition = NavTransition.CrossDissolve,
  content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit,
) {
  val defaultTransition = transition
  // Transition must be added before building the pattern. Path "detail" with argument id gives
  // "detail?id={id}&transition={transition}".
  val updatedRoute = route.routeWithTransition(defaultTransition)
  val routePattern = updatedRoute.routePattern(false)

  // Each argument's NavType comes from the sample value in the route's own arguments map.
  val arguments = updatedRoute.arguments.keys.map { argument ->
    navArgument(argument) { argumentBuilder(updatedRoute, argument, defaultTransition) }
  }

  composable(
    route = routePattern,
    arguments = arguments,
    content = content,
  )
}

/**
 * The app's NavHost, started at [startDestination]'s graph.
 */
@Composable
fun NavHostController.navHost(
  startDestination: Router,
  builder: NavGraphBuilder.() -> Unit,
) = NavHost(navController = this, router = startDestination, builder = builder)

/**
 * Same as [navDestination], under the name some graphs use.
 */
fun NavGraphBuilder.navigation(
  router: Router,
  builder: NavGraphBuilder.() -> Unit,
) = navDestination(router, builder)

/**
 * Same as [composable], for graphs that name the transition its style (called with named
 * arguments; the order differs so that positional calls stay with [composable]).
 */
fun NavGraphBuilder.composable(
  route: Route,
  content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit,
  transitionStyle: TransitionStyle,
) = composable(route = route, transition = transitionStyle, content = content)

/**
 * Same as [composable], under the name some graphs use.
 */
fun NavGraphBuilder.screen(
  route: Route,
  transition: NavTransition,
  content: @Composable ScreenScope.(NavBackStackEntry) -> Unit,
) = composable(route = route, transition = transition, content = content)

/**
 * The value is stored as an enum name, and valueOf throws for a name that is not a NavTransition.
 */
private fun SavedStateHandle.enterTransitionFrom(): NavTransition? {
  return get<String>("enter_transition")?.let(NavTransition::valueOf)
}

private fun SavedStateHandle.popTransitionFrom(): NavTransition? {
  return get<String>("pop_transition")?.let(NavTransition::valueOf)
}

/**
 * Throws if the bundle is null or has no "transition" string.
 */
private fun Bundle?.transitionFromBundle(): NavTransition {
  return this!!.getString("transition")!!.let(NavTransition::valueOf)
}

/**
 * Public so AppNavigator can force an enter animation after clearing the stack.
 */
fun SavedStateHandle.setEnterTransition(transition: NavTransition) {
  set("enter_transition", transition.name)
}

private fun SavedStateHandle.setPopTransition(transition: NavTransition) {
  set("pop_transition", transition.name)
}

/**
 * A non-null transition replaces any existing "transition" key. A null one leaves the arguments
 * unchanged, so the destination's default applies, as for backStack pushes.
 */
fun Route.routeWithTransition(defaultTransition: NavTransition?): AnyRoute =
  AnyRoute(
    path = path,
    arguments =
    arguments +
      if (defaultTransition != null) {
        mapOf("transition" to defaultTransition.toString())
      } else {
        emptyMap()
      },
  )

/**
 * Produces either a concrete route or the registration pattern. For path "detail" with {id=5,
 * transition=CrossDissolve}, true gives "detail?id=5&transition=CrossDissolve" and false gives
 * "detail?id={id}&transition={transition}".
 */
fun Route.routePattern(withArguments: Boolean): String {
  var routeName = path
  var firstArg = true

  arguments.forEach { (name, _) ->
    val fragment = if (withArguments) {
      "$name=" + Uri.encode(arguments[name].toString())
    } else {
      "$name={$name}"
    }

    // The first argument is joined with "?" and every later one with "&".
    if (firstArg) {
      routeName += "?$fragment"
      firstArg = false
    } else {
      routeName += "&$fragment"
    }
  }

  return routeName
}

private fun NavArgumentBuilder.argumentBuilder(
  route: AnyRoute,
  argument: String,
  transition: NavTransition,
) {
  type = NavType.inferFromValueType(route.arguments[argument])

  // transition gets a default value so routes navigated without it still match. Other arguments
  // are nullable only when inferred as strings.
  if (argument == "transition") {
    defaultValue = transition.toString()
  } else {
    nullable = type == NavType.StringType
  }
}
