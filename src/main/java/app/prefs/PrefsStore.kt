/*
 * Wraps one private SharedPreferences file, named at construction, behind suspend calls that check
 * for, read and write keys. Each call switches to Dispatchers.IO so that disk access stays off the
 * caller's dispatcher. Values are stored untyped: putValue picks the typed setter from the value's
 * runtime type, and getValue returns whatever type was stored.
 */
package app.prefs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.renletro.core.GenericError
import errors.asThrowable
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

internal class PrefsStore(context: Context, name: String) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    suspend fun containsKey(key: String): Boolean {
        return withContext(Dispatchers.IO) {
            prefs.contains(key)
        }
    }

    /**
     * @return Long, String, Float, Int, Boolean or null value
     */
    suspend fun getValue(key: String): Any? {
        return withContext(Dispatchers.IO) {
            // Reading through the all map instead of a typed getter returns the stored type: an
            // Int written by putValue comes back as an Int, and a missing key gives null.
            val value = prefs.all[key]
            if (value == null) null else value
        }
    }

    /**
     * @param value Long, String, Float, Int, Boolean or null
     */
    suspend fun putValue(key: String, value: Any?) {
        withContext(Dispatchers.IO) {
            // The KTX edit block applies its changes after the lambda returns; if the lambda
            // throws, that step is skipped and nothing is written.
            prefs.edit {
                when (value) {
                    // Null removes the key instead of storing a value; any type outside the five
                    // listed, such as Double, throws Unsupported.
                    null -> remove(key)
                    is Boolean -> putBoolean(key, value)
                    is String -> putString(key, value)
                    is Float -> putFloat(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    else -> throw GenericError.Unsupported(Exception("value type not supported")).asThrowable()
                }
            }
        }
    }
}
