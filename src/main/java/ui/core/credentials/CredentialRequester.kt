/*
 * Wraps the Android Credential Manager for e-mail and password sign-in. requestCredentials and
 * loadCredential show the picker and return a SavedPassword, and saveCredential offers to store a
 * new pair. rememberCredentialRequester keeps one requester per composition context, and the
 * e-mail travels as the credential id in both directions.
 */
package ui.core.credentials

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.renletro.core.log.Log

/**
 * An e-mail address and password kept by the system password manager.
 */
class SavedPassword(private val id: String, val password: String) {
    /**
     * The manager keeps the e-mail as the credential id, so email() hands back that id.
     */
    fun email(): String = id
    fun password(): String = password
}

/**
 * Reads and saves the user's e-mail and password through the system password manager. The
 * manager shows its own sheets, so [context] must be the activity's.
 */
class CredentialRequester(private val context: Context) {
    private val manager = CredentialManager.create(context)

    /**
     * The password the user picks in the manager's sheet; null when none is saved or the user
     * dismisses the sheet.
     */
    suspend fun requestCredentials(): SavedPassword? {
        return try {
            // Only a password option is asked for; any other credential type in the answer becomes
            // null through the safe cast.
            val response = manager.getCredential(context, GetCredentialRequest(listOf(GetPasswordOption())))
            (response.credential as? PasswordCredential)?.let { SavedPassword(it.id, it.password) }
        } catch (e: GetCredentialException) {
            // Every get failure, a dismissal and a missing saved password alike, reads as null, so
            // callers can't tell them apart.
            null
        }
    }

    suspend fun loadCredential(): SavedPassword? = requestCredentials()

    /**
     * Offers to save the password; a refusal or a missing manager is only logged.
     */
    suspend fun saveCredential(email: String, password: String) {
        try {
            manager.createCredential(context, CreatePasswordRequest(email, password))
        } catch (e: CreateCredentialException) {
            Log.error(e)
        }
    }
}

@Composable
fun rememberCredentialRequester(): CredentialRequester {
    val context = LocalContext.current
    // Keyed on the context, so a new context gets a new requester and a new manager.
    return remember(context) { CredentialRequester(context) }
}
