// Stand-in for PostHog Android's PostHogAndroid entry point (com.posthog:posthog-android), which no
// registry here serves. It hands the configuration on to the JVM library com.posthog:posthog, which
// queues the events in files under the app's cache folder; this machine reaches no analytics service,
// so the network counts as down and nothing is sent.
package com.posthog.android

import android.content.Context
import java.io.File
import com.posthog.PostHog
import com.posthog.PostHogInterface
import com.posthog.internal.PostHogNetworkStatus

class PostHogAndroid private constructor() {
    companion object {
        /**
         * Builds a client of its own for [config] (not the shared one).
         */
        fun <T : PostHogAndroidConfig> with(context: Context, config: T): PostHogInterface {
            config.storagePrefix = config.storagePrefix ?: File(context.cacheDir, "posthog-disk-queue").absolutePath
            config.networkStatus = object : PostHogNetworkStatus {
                override fun isConnected() = false
                // The callback is dropped here, while PostHog Android's own network status calls
                // it when the device reconnects.
                override fun register(callback: () -> Unit) = Unit
                override fun unregister() = Unit
            }
            return PostHog.with(config)
        }
    }
}
