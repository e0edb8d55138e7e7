/*
 * Every member suspends except hasStoredCredentials, which can be asked without a coroutine. The
 * token from getValidSession supplies the session scope's user id. sendOtp reports an EmailStatus
 * for the address.
 */
package app.auth.domain

import app.auth.model.AuthCredential
import app.auth.model.AuthToken
import app.auth.model.EmailStatus

/**
 * The signed-in user's credential and tokens: sign-in, account activation and the session.
 */
interface CredentialRepository {
    /**
     * Fetches a token for the credential and stores both; a biometric credential signs in with the
     * stored e-mail and password.
     */
    suspend fun saveCredentials(credential: AuthCredential)

    /**
     * Activates the account with this password, then stores the credential.
     */
    suspend fun saveCredential(credential: AuthCredential.EmailPassword)

    /**
     * The stored token, refreshed first when [forceRefresh] is set and the access token expired;
     * null when signed out.
     */
    suspend fun getValidSession(forceRefresh: Boolean = false): AuthToken?

    suspend fun sendOtp(email: String): EmailStatus

    /**
     * Deletes the signed-in user's account on the server.
     */
    suspend fun updateAccount(email: String)

    /**
     * Answers synchronously, so callers can check it before deciding to open a session.
     */
    fun hasStoredCredentials(): Boolean

    /**
     * Returns the stored credential, not the token, and its result may be null.
     */
    suspend fun getSession(): AuthCredential?

    suspend fun clear()

    /**
     * Brings the stored credential and token of an older build up to date.
     */
    suspend fun migrate()
}
