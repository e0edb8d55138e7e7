/*
 * Reports whether the package with the fixed id is installed, treating the package manager's
 * not-found exception as absent.
 */
package app.ui.compose

import android.content.Context
import android.content.pm.PackageManager

class ZoomAppDetector(private val context: Context) {

    fun isZoomInstalled(): Boolean {
        return try {
            context.packageManager.getPackageInfo("us.zoom.videomeetings", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
