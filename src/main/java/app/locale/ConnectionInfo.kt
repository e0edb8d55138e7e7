/*
 * A stateless object that only forwards to Locale.toLanguageTag.
 */
package app.locale

import java.util.Locale

object ConnectionInfo {
    /**
     * The BCP 47 tag of the locale, such as "en-US".
     */
    fun toLanguageTag(locale: Locale): String = locale.toLanguageTag()
}
