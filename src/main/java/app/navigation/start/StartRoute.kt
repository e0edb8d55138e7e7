/*
 * A singleton route whose path is read from ApiEnvironment.route on every access and which carries
 * no arguments.
 */
package app.navigation.start

import app.navigation.NavRoute
import navigation.ftu.ApiEnvironment

/**
 * The start of the signed-out app: the first-time-use graph, opened at its start destination.
 */
data object StartRoute : NavRoute {
    override val path: String get() = ApiEnvironment.route
    override val arguments: Map<String, Any?> get() = emptyMap()
}
