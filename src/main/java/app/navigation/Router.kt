/*
 * Declares read-only properties only; each implementing graph supplies both.
 */
package app.navigation

/**
 * A navigation graph: its route name and the route it starts at. Also used as the start of the
 * whole app's NavHost.
 */
interface Router {
  val route: String
  val startRoute: Route
}
