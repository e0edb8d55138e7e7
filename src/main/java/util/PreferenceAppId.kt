/*
 * Ties a preferences file to one app id by wiping it when the id changes.
 */
package util

import android.content.SharedPreferences

private const val KEY_APP_ID = "PREFERENCE_KEY_APP_ID"

/**
 * Stored values belong to one app id: when another app id was stored before, everything is
 * cleared first, then the new app id is kept.
 */
fun SharedPreferences.checkAppId(appId: String) {
    val storedAppId = getString(KEY_APP_ID, null)
    if (storedAppId == appId) return
    val editor = edit()
    // A stored "A" followed by a new "B" clears all keys before saving "B"; with nothing stored,
    // nothing is cleared.
    if (storedAppId != null) editor.clear()
    editor.putString(KEY_APP_ID, appId).apply()
}
