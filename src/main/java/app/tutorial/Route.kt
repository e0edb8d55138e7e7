/*
 * Defines the tutorial routes, each with a path nested under TutorialGraph's path and no
 * arguments.
 */
package app.tutorial

import app.navigation.Route as NavRoute

sealed class Route(
    routeString: String,
    args: Map<String, Any> = emptyMap(),
) : NavRoute {
    /**
     * For example, DocumentsRoute gets TutorialGraph.path followed by /documents.
     */
    override val path: String = "${TutorialGraph.path}/$routeString"
    override val arguments: Map<String, Any?> = args

    data object DocumentsRoute : Route("documents")

    data object JoinCallRoute : Route("join-call")
}
