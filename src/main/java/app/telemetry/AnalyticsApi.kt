/*
 * Three calls with no shared state; screen alone accepts null parameter values, while identify and
 * capture take non-null ones.
 */
package app.telemetry

/**
 * Product analytics backend: who the user is, the events they cause and the screens they see.
 */
interface AnalyticsApi {
    fun identify(userId: String, parameters: Map<String, Any>)
    fun capture(eventName: String, parameters: Map<String, Any>)
    fun screen(screenName: String, parameters: Map<String, Any?>)
}
