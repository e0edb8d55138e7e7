/*
 * Takes the place of the platform CredentialManager under Robolectric on API 34 and up, answering
 * credential requests from one shared value that tests and the harness set and read. A get answers
 * from the value as it is at the moment of the call; a create overwrites it before the callback
 * runs, so the saved login is visible as soon as the app asks to save.
 */
package start

import android.content.Context
import android.credentials.CreateCredentialException
import android.credentials.CreateCredentialRequest
import android.credentials.CreateCredentialResponse
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.Executor

/**
 * The device's password manager, for the job tests (Robolectric has no credential service): it keeps
 * one saved login, hands it out when the app asks, and keeps what the app offers to save.
 */
@Implements(CredentialManager::class, minSdk = 34)
class ShadowPasswordManager {
    companion object {
        /**
         * The keys under which the credential bundle carries the login's id and password, both
         * when answering a get and when reading a create.
         */
        private const val ID = "androidx.credentials.BUNDLE_KEY_ID"
        private const val PASSWORD = "androidx.credentials.BUNDLE_KEY_PASSWORD"

        /** The saved e-mail and password; null when none is saved. */
        @Volatile var saved: Pair<String, String>? = null
    }

    @Implementation
    fun getCredential(
        context: Context, request: GetCredentialRequest, cancel: CancellationSignal?, executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        // Read once, so a change made while the executor is still pending does not alter this
        // answer.
        val login = saved
        executor.execute {
            // With nothing saved the app gets the no-credential error, as from a password manager
            // that holds no login.
            if (login == null) callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL))
            else callback.onResult(GetCredentialResponse(Credential("android.credentials.TYPE_PASSWORD_CREDENTIAL",
                Bundle().apply { putString(ID, login.first); putString(PASSWORD, login.second) })))
        }
    }

    @Implementation
    fun createCredential(
        context: Context, request: CreateCredentialRequest, cancel: CancellationSignal?, executor: Executor,
        callback: OutcomeReceiver<CreateCredentialResponse, CreateCredentialException>,
    ) {
        val data = request.credentialData
        // Stored before the callback, so a waiting check sees the login even if the callback has
        // not run yet.
        saved = data.getString(ID)!! to data.getString(PASSWORD)!!
        // The answer carries an empty bundle.
        executor.execute { callback.onResult(CreateCredentialResponse(Bundle())) }
    }
}
