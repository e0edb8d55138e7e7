// Stand-in for PostHog Android's PostHogAndroidConfig (com.posthog:posthog-android), which no
// registry here serves: the Android switches on top of the JVM library's PostHogConfig. The app sets
// the three capture switches; nothing here reads them (no lifecycle, deep link or screen is captured).
package com.posthog.android

import com.posthog.PostHogConfig

open class PostHogAndroidConfig(
    apiKey: String,
    host: String,
    var captureApplicationLifecycleEvents: Boolean = true,
    var captureDeepLinks: Boolean = true,
    var captureScreenViews: Boolean = true,
) : PostHogConfig(apiKey, host)
