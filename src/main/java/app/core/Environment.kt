/*
 * Holds the app's API base address and build identity, plus the current locale. It adds device
 * details read from android.os.Build at construction, turning null values into empty strings.
 */
package app.core

import android.os.Build
import app.common.LocaleData
import app.common.Uri2 as Uri
import app.common.currentLocale

data class Environment(
    val apiUrl: Uri,
    val appName: String,
    val appVersion: String,
    val appBuildCode: Int
) {
    val platform = "Android"
    val osVersion = Build.VERSION.RELEASE ?: ""
    val manufacturer = Build.MANUFACTURER ?: ""
    val deviceModel = Build.MODEL ?: ""
    private val settings: LocaleData = currentLocale()
}
