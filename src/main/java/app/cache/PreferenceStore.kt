/*
 * Wraps one private SharedPreferences file for the chat client. init must run first: before it
 * every read gives null, every write is dropped, and context throws. Writes use apply, so they
 * reach disk in the background.
 */
package app.cache

import android.content.Context
import android.content.SharedPreferences

/**
 * The chat client's own preferences (current app id, API host, ...), kept apart from the app's.
 * [init] keeps the application context, which the client's host helpers read too.
 */
object PreferenceStore {
    private const val PREFERENCE_NAME = "chat_client_preferences"

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var preferences: SharedPreferences? = null

    val context: Context
        get() = appContext ?: throw IllegalStateException("PreferenceStore.init() has not been called.")

    @Synchronized
    fun init(context: Context) {
        // Falls back to the given context when it reports no application context.
        val applicationContext = context.applicationContext ?: context
        appContext = applicationContext
        // A later init swaps the kept context but reuses the file already opened.
        if (preferences == null) {
            preferences = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        }
    }

    fun getString(key: String): String? = preferences?.getString(key, null)

    fun putString(key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    fun put(key: String, value: String) = putString(key, value)

    /**
     * Null when the key was never stored.
     */
    fun getBoolean(key: String): Boolean? {
        val prefs = preferences ?: return null
        // Checked with contains first, because getBoolean alone cannot tell a stored false from a
        // missing key.
        return if (prefs.contains(key)) prefs.getBoolean(key, false) else null
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences?.edit()?.putBoolean(key, value)?.apply()
    }

    fun remove(key: String) {
        preferences?.edit()?.remove(key)?.apply()
    }

    fun clear() {
        preferences?.edit()?.clear()?.apply()
    }
}
