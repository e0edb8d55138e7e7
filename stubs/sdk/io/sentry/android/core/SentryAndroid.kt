// Stand-in for Sentry Android's SentryAndroid entry point (io.sentry:sentry-android-core), which no
// registry here serves. It initialises the JVM library io.sentry:sentry with Android options.
package io.sentry.android.core

import android.content.Context
import io.sentry.OptionsContainer
import io.sentry.Sentry

object SentryAndroid {
    @JvmStatic
    fun init(context: Context, configuration: Sentry.OptionsConfiguration<SentryAndroidOptions>) {
        Sentry.init(OptionsContainer.create(SentryAndroidOptions::class.java), configuration)
    }
}
