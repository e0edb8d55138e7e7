/*
 * Defines the update-flow routes. Each path is the ConnectionInfo route plus a segment, so
 * UpdateApp resolves to ConnectionInfo.route followed by "/update-app".
 */
package ui.update

import app.navigation.Route

sealed class UpdateRoute(
    segment: String,
    override val arguments: Map<String, Any?> = emptyMap(),
) : Route {

    /**
     * Built once per instance, so path returns the same string on every read.
     */
    private val route = "${ConnectionInfo.route}/$segment"

    override val path: String get() = route

    data object UpdateApp : UpdateRoute("update-app")
}
