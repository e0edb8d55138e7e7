/*
 * Forwards app events, screen routes and user identity to optional analytics and crash-report
 * backends. Each call does nothing for a backend that is null.
 */
package app.telemetry

import app.common.Uuid
import app.fixtures.Environment
import app.navigation.Route
import com.renletro.core.log.Log

class AnalyticsTracker(
    private val analytics: AnalyticsApi?,
    private val crashReport: CrashReportApi?,
) {
    /**
     * Registers the combined logger in the global Log.loggers only when both backends exist and
     * none is registered yet. Building several trackers therefore adds it once.
     */
    init {
        if (analytics != null && crashReport != null) {
            val hasCrashLogger = Log.loggers.any { logger ->
                logger is CrashAndAnalyticsLogger
            }

            if (!hasCrashLogger) {
                Log.loggers.add(CrashAndAnalyticsLogger(analytics, crashReport))
            }
        }
    }

    fun trackEvent(eventName: String, parameters: Map<String, Any> = emptyMap()) {
        analytics?.capture(eventName, parameters)
    }

    fun trackScreen(route: Route) {
        analytics?.screen(route.path, route.arguments)
    }

    fun identify(userId: Uuid, serverConfig: Environment) {
        analytics?.identify(userId.toString(), mapOf("api-domain" to serverConfig.host))
        // The environment name is lowercased before it is sent, so a name "Staging" is reported as
        // "staging".
        crashReport?.setUser(userId, serverConfig.name.lowercase())
    }
}
