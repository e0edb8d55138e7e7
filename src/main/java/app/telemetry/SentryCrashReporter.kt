/*
 * Implements CrashReportApi on Sentry. The SDK is initialised in the constructor, and exceptions,
 * messages and user details then go through the static Sentry API.
 */
package app.telemetry

import android.content.Context
import app.common.Uuid
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.User

class SentryCrashReporter(context: Context) : CrashReportApi {
    init {
        SentryAndroid.init(context) { options -> configureSentry(options) }
    }

    private fun configureSentry(options: SentryAndroidOptions) {
        options.dsn =
            "YOUR_SENTRY_DSN"
        options.isAttachScreenshot = true
        options.tracesSampleRate = null // disable tracing
    }

    override fun captureException(exception: Exception) {
        Sentry.captureException(exception)
    }

    override fun captureMessage(message: String) {
        // Messages are recorded at ERROR level whatever level they were logged at.
        Sentry.captureMessage(message, SentryLevel.ERROR)
    }

    /**
     * Only the user id is set on the Sentry User. The environment string goes to the scope's
     * options in the same scope update.
     */
    override fun setUser(userId: Uuid, environment: String) {
        Sentry.configureScope { scope ->
            scope.setUser(User().apply {
                id = userId.toString()
            })

            scope.options.environment = environment
        }
    }
}
