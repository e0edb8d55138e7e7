/*
 * Stores strings in an encrypted SharedPreferences file whose encryption is set up once in the
 * constructor, under an AES256-GCM master key. Writes use commit, so they block until the data is
 * written and return whether it succeeded. Reads return null for absent keys.
 */
package app.security

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

open class EncryptedPrefs (
    context: Context,
    fileName: String?
) {
    private val preferences: SharedPreferences

    init {
        val mainKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // A null file name falls back to a fixed default file name.
        preferences = EncryptedSharedPreferences.create(
            context,
            fileName ?: "secure-shared-preferences",
            mainKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun clearAll(): Boolean =
        preferences.edit().clear().commit()

    fun hasKey(forKey: String): Boolean =
        preferences.contains(forKey)

    fun putString(key: String, stringValue: String): Boolean =
        preferences.edit().putString(key, stringValue).commit()

    fun readString(forKey: String): String? =
        preferences.getString(forKey,  null)
}
