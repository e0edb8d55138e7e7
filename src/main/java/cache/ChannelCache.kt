/*
 * A lazily initialised SharedPreferences store for the chat cache's tokens and flags. Every
 * accessor goes through the nullable preferences field, so all calls are no-ops until init has
 * run. Writes use apply, which commits to disk in the background. Every clear path wipes the whole
 * file.
 */
package cache

import android.content.Context
import android.content.SharedPreferences

/**
 * The local cache's own key-value store: channel sync tokens and progress, changelog tokens and
 * the poll tokens of collections. It belongs to the current user, so it is wiped on logout and
 * whenever the cached data is cleared. Reads before [init] give null, writes are dropped.
 */
object ChannelCache {
    private const val PREFERENCE_NAME = "chat_local_cache_preferences"

    /**
     * Volatile makes a value set by init on one thread visible to readers on other threads.
     */
    @Volatile
    private var preferences: SharedPreferences? = null

    /**
     * The lock together with the null check means that concurrent first calls open the file only
     * once, and later calls keep the first instance.
     */
    @Synchronized
    fun init(context: Context) {
        if (preferences == null) {
            // The application context is held instead of an activity, so nothing with a shorter
            // life is kept alive by this singleton.
            val applicationContext = context.applicationContext ?: context
            preferences = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        }
    }

    fun getString(key: String): String? = preferences?.getString(key, null)

    fun putString(key: String, value: String) {
        // apply returns before the write reaches disk, but reads made afterwards through the same
        // instance already see the new value.
        preferences?.edit()?.putString(key, value)?.apply()
    }

    /**
     * Null when the key was never stored.
     */
    fun getBoolean(key: String): Boolean? {
        val prefs = preferences ?: return null
        // getBoolean cannot tell a stored false from a missing key, so contains decides between
        // false and null.
        return if (prefs.contains(key)) prefs.getBoolean(key, false) else null
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences?.edit()?.putBoolean(key, value)?.apply()
    }

    fun putLong(key: String, value: Long) {
        preferences?.edit()?.putLong(key, value)?.apply()
    }

    /** Null when the key was never stored or holds no number. */
    fun getLong(key: String): Long? = getNumber(key)?.toLong()

    /**
     * Ints are read back through the all map, so putInt(k, 5) followed by getLong(k) gives 5L
     * instead of failing on the type.
     */
    fun putInt(key: String, value: Int) {
        preferences?.edit()?.putInt(key, value)?.apply()
    }

    /**
     * Null when the key was never stored or holds no number.
     */
    fun getNumber(key: String): Number? = preferences?.all?.get(key) as? Number

    /**
     * The changelog token is kept as plain text under the caller's key.
     */
    fun getLastSyncedChangeLogTimestamp(key: String): String? = getString(key)

    fun putLastSyncedChangeLogTimestamp(key: String, token: String) = putString(key, token)

    fun clearLastSyncedChangeLogTimestamp(key: String) = remove(key)

    fun remove(key: String) {
        preferences?.edit()?.remove(key)?.apply()
    }

    /**
     * Everything in the file goes, so clearAll and onLogout have the same effect.
     */
    fun clear() {
        preferences?.edit()?.clear()?.apply()
    }

    fun clearAll() = clear()

    fun onLogout() = clear()
}
