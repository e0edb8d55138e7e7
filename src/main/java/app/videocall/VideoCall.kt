/*
 * Navigation route for the video call flow: the graph lives at "video-call" and opens on the
 * prepare screen. Each screen's path is built under the graph route.
 */
package app.videocall

import app.navigation.NavRoute
import app.navigation.Route
import app.navigation.Router

/**
 * The video call graph: the screens that get the user ready for a call.
 */
object VideoCall : Router {
    override val route = "video-call"
    /**
     * This is a getter, so Screen.Prepare is only read when the start route is asked for.
     */
    override val startRoute: Route get() = Screen.Prepare

    sealed class Screen(name: String) : NavRoute {
        /**
         * For Prepare this gives "video-call/prepare".
         */
        override val path = "$route/$name"
        override val arguments: Map<String, Any?> = emptyMap()

        /** Tips for a first call, with a link to the video app's store page. */
        data object Prepare : Screen("prepare")
    }
}
