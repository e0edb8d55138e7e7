/*
 * An interface for turning language tags into Locale objects and listing the system locales.
 */
package app.locale

import java.util.Locale

/**
 * Resolves language tags and reports the system locales.
 */
interface ActivityLifecycleHandler {
    fun resolve(tag: String): Locale

    fun getLocales(): LocaleSet
}
