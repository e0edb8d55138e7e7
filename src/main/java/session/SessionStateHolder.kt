/*
 * Wraps one private SharedPreferences file that holds a single string, the session key. saveToken
 * and clear write through apply, so a read right afterwards sees the new value in memory while the
 * disk write completes later.
 */
package session

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the last session key on the device, so a reconnect after the app restarts can tell that a
 * session was open.
 */
class SessionStateHolder(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** The saved session key; null when none was saved or it was cleared. */
    fun getToken(): String? = preferences.getString(KEY_SESSION_KEY, null)

    fun saveToken(sessionKey: String?) {
        preferences.edit().putString(KEY_SESSION_KEY, sessionKey).apply()
    }

    fun clear() {
        preferences.edit().remove(KEY_SESSION_KEY).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "chat_session_state"
        const val KEY_SESSION_KEY = "session_key"
    }
}
