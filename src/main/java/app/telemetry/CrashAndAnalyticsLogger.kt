/*
 * Logger that sends each logged throwable to crash reporting, and also sends logged
 * ErrorExceptions to analytics as an error event.
 */
package app.telemetry

import com.renletro.core.error.ErrorException
import com.renletro.core.log.LogLevel
import com.renletro.core.log.Logger

class CrashAndAnalyticsLogger(
    private val analytics: AnalyticsApi,
    private val crashReport: CrashReportApi
) : Logger {
    override val level = LogLevel.Warn

    override fun log(level: LogLevel, tag: String?, message: String, e: Throwable?) {
        if (e is ErrorException) {
            // The event code joins the group and the code with a dash, so groupId 3 and code 12
            // give "3-12".
            analytics.capture("error", mapOf("code" to "${e.error.groupId}-${e.error.code}"))
        }

        // A null throwable, or one that is not an Exception, falls through to a plain message
        // report.
        if (e is Exception) {
            crashReport.captureException(e)
        } else {
            crashReport.captureMessage(message)
        }
    }
}
