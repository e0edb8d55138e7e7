package app.navigation

/**
 * A destination registered in a navigation graph, as opposed to the external routes (browser,
 * mail, share) that AppNavigator hands to the platform.
 */
interface NavRoute : Route
