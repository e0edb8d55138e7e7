/*
 * Reads the JVM default locale on each call and copies its codes.
 */
package app.common

import java.util.Locale

fun currentLocale(): LocaleData =
    Locale.getDefault().run {
        LocaleData(language, country)
    }
