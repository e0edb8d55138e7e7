/*
 * Connects app routes to a NavController and reports each screen change to analytics.
 * attachNavController must run before onNewIntent or navigate, because navController is lateinit
 * and any earlier access throws. navigate picks its behavior by route kind. A NavRoute pops back
 * and hands results to an existing entry. Browser, mail and share routes launch outside activities
 * through the controller's context. Every other route goes through the RouteOptions stack actions
 * and then through navigateRoute.
 */
package app.navigation

import android.content.Intent
import android.net.Uri
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import app.telemetry.AnalyticsTracker
import com.renletro.core.log.Log
import java.io.File

class AppNavigator(
  private val analyticsManager: AnalyticsTracker,
) {
  /**
   * Turns true only inside attachNavController, so callers can check it before calling navigate.
   */
  var ready = false
    private set

  private lateinit var navController: NavController

  fun onNewIntent(intent: Intent) {
    Log.d("onNewIntent() - intent: $intent")
    if (navController.currentBackStackEntry != null &&
      intent.action == Intent.ACTION_VIEW
    ) { // Start from root for deep linking actions
      navController.clearBackStackEntries()
      navController.navigate(navController.graph.startDestinationId)
    }
  }

  fun attachNavController(navController: NavController) {
    this.navController = navController
    // The route!! and args!! assertions throw for a destination without a route or arguments.
    // substringBefore("?") drops the argument pattern, so "detail?id={id}" is reported as
    // "detail".
    navController.addOnDestinationChangedListener {
        _,
        destination, args,
      ->
      analyticsManager.trackScreen(
        AnyRoute(
          destination.route!!.substringBefore("?"),
          args!!.extractArguments(),
        ),
      )
    }
    ready = true
  }

  fun navigate(route: Route, options: RouteOptions) {
    if (route is Route.NavRoute) {
      // Pops back rather than pushing; see navigateInternal.
      navController.navigateInternal(route)
    } else if (route is Route.BrowserRoute) {
      navController.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(route.url.toString())))
    } else if (route is Route.MailRoute) {
      // With an address, a chooser opens with the recipient filled in. Without one, the main
      // selector opens the email app category.
      if (route.address != null) {
        navController.context.let {
          ShareCompat.IntentBuilder(it)
            .setEmailTo(arrayOf(route.address))
            .startChooser()
        }
      } else {
        navController.context
          .startActivity(
            Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
          )
      }
    } else if (route is Route.ShareRoute) {
      // The file is passed as a FileProvider content URI for the given authority, not as a raw
      // path.
      navController.context.let { context ->
        ShareCompat.IntentBuilder(context)
          .setType(route.mimeType)
          .setStream(
            FileProvider.getUriForFile(
              navController.context,
              "com.example.app.provider",
              File(route.filePath.getAbsolutePath2()),
            ),
          )
          .startChooser()
      }
    } else {
      // The steps run in order: clear or pop, then push the backStack routes without a transition,
      // then push the target. For example, Replace with backStack [A] on a stack of [Home, X]
      // gives [Home, A, target].
      if (options.action == RouteOptions.NavAction.ClearStack) {
        navController.clearBackStackEntries()
      }

      if (options.action == RouteOptions.NavAction.Replace) {
        navController.popBackStack()
      }

      options.backStack.forEach {
        navController.navigateRoute(it, null)
      }

      navController.navigateRoute(route, options.transition)
      // The saved-state enter transition is preferred by NavHost's enterTransition over the
      // route's transition argument, so a cleared stack always cross-dissolves in.
      if (options.action == RouteOptions.NavAction.ClearStack) {
        navController.currentBackStackEntry!!.savedStateHandle.setEnterTransition(
          NavTransition.CrossDissolve,
        )
      }
    }
  }
}
