/*
 * Three calls with no return values; setUser takes the user as a Uuid together with an environment
 * name.
 */
package app.telemetry

import app.common.Uuid

/**
 * Crash reporting backend.
 */
interface CrashReportApi {
    fun captureException(exception: Exception)
    fun captureMessage(message: String)
    fun setUser(userId: Uuid, environment: String)
}
