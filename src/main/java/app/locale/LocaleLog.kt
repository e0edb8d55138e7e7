/*
 * Exposes the constant log tag "Locale" through getTag.
 */
package app.locale

object LocaleLog {
    private const val TAG = "Locale"

    fun getTag(): String = TAG
}
