package app.telemetry

import android.content.Context
import d6.f_2

/**
 * Each instance builds and registers its own client from the given context.
 */
class PostHogAnalytics(context: Context) : AnalyticsApi {
    private val posthog: f_2

    init {
        // The key must be replaced with a real project key before events are delivered.
        val apiKey = "YOUR_POSTHOG_API_KEY"
        val config = e6.b_2(apiKey, "https://app.posthog.com").apply {
            a0(true)
            b0(true)
            c0(false)
            T(false)
        }

        posthog = e6.a_2.b(context, config)
    }

    override fun identify(userId: String, parameters: Map<String, Any>) {
        posthog.b(userId, parameters)
    }

    override fun capture(eventName: String, parameters: Map<String, Any>) {
        posthog.a(eventName, properties = parameters)
    }

    override fun screen(screenName: String, parameters: Map<String, Any>) {
        posthog.d(screenName, parameters)
    }
}
