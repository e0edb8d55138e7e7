/*
 * Opens the private file app_prefs once per instance; init only forces that file to load early.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own preferences file.
 */
class AppPrefs(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /**
     * Called once at start: reads the file now, so later reads do not wait for the disk.
     */
    fun init() {
        // The returned map is discarded. getAll blocks until the file has been loaded, and waiting
        // for that load is the only effect of the call.
        prefs.all
    }
}
