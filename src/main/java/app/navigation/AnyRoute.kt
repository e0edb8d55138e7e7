/*
 * Plain Route value pairing a path with arguments, built for tracking and pattern building.
 */
package app.navigation

data class AnyRoute(override val path: String, override val arguments: Map<String, Any?>) : Route
