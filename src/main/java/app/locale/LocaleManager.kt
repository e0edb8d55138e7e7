/*
 * Turns language tags into Locales and exposes the system's default LocaleList as a LocaleSet of
 * LocaleItems. The last LocaleList seen and the set built from it are cached as a pair under one
 * lock, so callers share one set until the system list changes.
 */
package app.locale

import app.platform.LocaleLock
import android.os.LocaleList
import android.util.Log
import java.util.Locale

class LocaleManager : ActivityLifecycleHandler {
    private val lock = LocaleLock()
    private var locales: LocaleList? = null
    private var cachedLocales: LocaleSet? = null

    override fun resolve(tag: String): Locale {
        val locale = Locale.forLanguageTag(tag)
        // A tag that fails to parse gives the undetermined locale; this only logs a message, and
        // that locale is still returned.
        if (locale.toLanguageTag() == "und") {
            Log.e(LocaleLog.getTag(), "The language tag $tag is not well-formed. Locale is resolved to Undetermined. Note that underscore '_' is not a valid subtag delimiter and must be replaced with '-'.")
        }
        return locale
    }

    override fun getLocales(): LocaleSet {
        val localeList = LocaleList.getDefault()
        synchronized(this.lock) {
            val localeSet = this.cachedLocales
            // rebuild the cache when the system list instance has changed
            if (localeSet == null || localeList !== this.locales) {
                val size = localeList.size()
                val arrayList = ArrayList<LocaleItem>(size)
                for (i in 0 until size) {
                    arrayList.add(LocaleItem(localeList[i]))
                }
                val newSet = LocaleSet(arrayList)
                // Both fields are set inside the lock so that the cached set always matches the
                // list it was built from.
                this.locales = localeList
                this.cachedLocales = newSet
                return newSet
            }
            return localeSet
        }
    }
}
