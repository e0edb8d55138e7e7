/*
 * Implements AnalyticsApi on top of PostHog. The client is created once in the constructor, and
 * identify, capture and screen calls pass straight through to it.
 */
package app.telemetry

import android.content.Context
import com.posthog.PostHogInterface
import com.posthog.android.PostHogAndroid
import com.posthog.android.PostHogAndroidConfig

class PostHogAnalytics(context: Context) : AnalyticsApi {
    private val posthog: PostHogInterface

    init {
        val apiKey = "YOUR_POSTHOG_API_KEY"
        val config = PostHogAndroidConfig(apiKey, "https://app.posthog.com").apply {
            captureApplicationLifecycleEvents = true
            captureDeepLinks = true
            // Automatic screen views are turned off, so screens reach PostHog through explicit
            // screen() calls.
            captureScreenViews = false
            sessionReplay = false
        }

        posthog = PostHogAndroid.with(context, config)
    }

    override fun identify(userId: String, parameters: Map<String, Any>) {
        posthog.identify(userId, parameters)
    }

    override fun capture(eventName: String, parameters: Map<String, Any>) {
        posthog.capture(eventName, properties = parameters)
    }

    /**
     * For example, {"id" to "7", "tab" to null} is sent as {"id" to "7"}.
     */
    override fun screen(screenName: String, parameters: Map<String, Any?>) {
        // Screen arguments may be null; only the present ones are sent as properties.
        posthog.screen(screenName, parameters.mapNotNull { (key, value) -> value?.let { key to it } }.toMap())
    }
}
