/*
 * Tells navigate how to change the back stack around the target route.
 */
package app.navigation

data class RouteOptions(
  val action: NavAction = NavAction.Push,
  val transition: NavTransition? = null,
  val backStack: List<Route> = emptyList(),
) {
  enum class NavAction {
    Push,
    Replace,
    ClearStack,
  }
}
