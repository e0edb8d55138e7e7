package app.auth

import app.auth.domain.CredentialRepository
import app.auth.error.authException
import app.auth.local.AuthRepository
import app.auth.model.AuthCredential
import app.auth.model.AuthToken
import auth.remote.AuthService
import com.renletro.auth.domain.error.AuthError
import kotlinx.coroutines.runBlocking

/**
 * Implementation of the [CredentialRepository] that manages authentication credentials and tokens.
 *
 * @property api The authentication service interface to communicate with the authentication endpoints.
 * @property local The local data source to manage credential and token storage.
 */
internal class AuthRepositoryImpl(
    private val api: AuthService,
    private val local: AuthRepository
) : CredentialRepository {
    override suspend fun saveCredentials(credential: AuthCredential) {
        val storedCredential = when (credential) {
            AuthCredential.BiometricId -> {
                // Biometric login swaps in the stored credential and fails when none is saved.
                local.getCredential() ?: throw authException(AuthError.InvalidCredential)
            }

            else -> credential
        }

        // Only email and password credentials can fetch a token; any other resolved type is
        // rejected.
        val effectiveCredential = storedCredential as? AuthCredential.EmailPassword
            ?: throw authException(AuthError.InvalidCredential)

        val token = api.fetchToken(effectiveCredential)
        // The resolved e-mail and password are stored; a biometric marker has no stored form
        local.saveCredential(effectiveCredential)
        local.saveToken(token)
    }

    override suspend fun saveCredential(credential: AuthCredential.EmailPassword) {
        // The password is activated remotely before it is stored, so a failed call leaves nothing
        // saved locally.
        api.activatePassword(credential)
        local.saveCredential(credential)
    }

    override suspend fun getValidSession(forceRefresh: Boolean): AuthToken? {
        val token = local.getToken() ?: return null
        // A refresh happens only when the caller forces it, the access token has expired and the
        // refresh token is still valid; in every other case the stored token is returned
        // unchanged, even if expired.
        val mayRefresh = forceRefresh && token.accessToken.isExpired() && !token.refreshToken.isExpired()
        return if (mayRefresh) {
            val newToken = api.refreshToken(token)
            local.saveToken(newToken)
            newToken
        } else {
            token
        }
    }

    override suspend fun sendOtp(email: String) = api.checkEmail(email)

    override suspend fun updateAccount(email: String) {
        // With no stored token this is null and the non-null assertion throws.
        val token = getValidSession()
        api.changePassword(token!!, email)
    }

    /**
     * This blocks the calling thread until both local checks return.
     */
    override fun hasStoredCredentials(): Boolean = runBlocking {
        local.hasCredential() && local.hasToken()
    }

    override suspend fun getSession(): AuthCredential? = local.getCredential()

    override suspend fun clear() {
        local.clear()
    }

    /**
     * A credential or token stored by an older build that can no longer be read is dropped, so the
     * user signs in again instead of failing on every start.
     */
    override suspend fun migrate() {
        val credentialLost = local.hasCredential() && runCatching { local.getCredential() }.getOrNull() == null
        val tokenLost = local.hasToken() && runCatching { local.getToken() }.getOrNull() == null
        if (credentialLost || tokenLost) {
            local.clear()
        }
    }
}
