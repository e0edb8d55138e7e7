// Stand-in for Sentry Android's SentryAndroidOptions (io.sentry:sentry-android-core), which no
// registry here serves: the JVM library's SentryOptions plus the Android switches the app sets.
package io.sentry.android.core

import io.sentry.SentryOptions

open class SentryAndroidOptions : SentryOptions() {
    /**
     * Attach a screenshot of the current activity to error events.
     */
    var isAttachScreenshot: Boolean = false
}
