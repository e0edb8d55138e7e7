/*
 * Declares the splash navigation graph as a Router and exposes the same object as Effect.
 */
package ui.splash

import app.navigation.Route
import app.navigation.Router

/**
 * The splash graph: the splash screen itself and the hidden server config screen. Its routes are
 * "<basePath>/<name>" (see SplashRoute).
 */
object ActivityLifecycleHandler : Router {
    /**
     * This is const, so it is a compile-time value that SplashRoute can read before this object is
     * initialised.
     */
    const val basePath = "splash"

    override val route: String = basePath

    // A getter, so SplashRoute (which reads basePath while its constants are built) and this object
    // can be initialised in either order.
    override val startRoute: Route get() = SplashRoute.Root
}

/**
 * The app's NavHost starts at the splash graph.
 */
val Effect: Router get() = ActivityLifecycleHandler
