/*
 * A thin string store over one named private preferences file, in which every write is a
 * synchronous commit.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Text values by key in a private preferences file. Writes are committed before returning, so a
 * value put is read back at once.
 */
class KeyValueStore(context: Context, name: String) {
    private val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Null means the key is absent. If the key holds a value of a type other than String,
     * getString throws ClassCastException.
     */
    fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String) {
        prefs.edit(commit = true) { putString(key, value) }
    }

    fun contains(key: String): Boolean = prefs.contains(key)

    fun clear() {
        // Wipes every key in this named file, including keys that other code wrote under the same
        // file name.
        prefs.edit(commit = true) { clear() }
    }
}
