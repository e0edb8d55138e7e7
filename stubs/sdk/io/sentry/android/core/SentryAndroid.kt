// Stand-in for Sentry Android's SentryAndroid entry point (io.sentry:sentry-android-core), which no
// registry here serves. It initialises the JVM library io.sentry:sentry with Android options. No
// crash-reporting service is reachable from this machine: a DSN that is not a URL (the app ships a
// placeholder) leaves Sentry off, as an empty DSN does, instead of failing the app's start.
package io.sentry.android.core

import android.content.Context
import io.sentry.OptionsContainer
import io.sentry.Sentry

object SentryAndroid {
    @JvmStatic
    fun init(context: Context, configuration: Sentry.OptionsConfiguration<SentryAndroidOptions>) {
        // The context is ignored in this stub, unlike SentryAndroid, which reads manifest settings
        // and sets up Android integrations through it.
        Sentry.init(OptionsContainer.create(SentryAndroidOptions::class.java)) { options ->
            configuration.configure(options)
            if (options.dsn?.contains("://") != true) options.dsn = ""
        }
    }
}
