/*
 * Supplies API clients with the session access token and user id, blocking the calling thread on
 * the credential repository.
 */
package app.session

import app.auth.domain.CredentialRepository
import app.network2.ApiClientProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class SessionManager(private val authRepository: CredentialRepository) :
    ApiClientProvider() {

    private val mutex = Mutex()

    override fun getAccessToken() = runBlocking {
        // Token lookups run one at a time; no valid session yields an empty token.
        mutex.withLock {
            authRepository.getValidSession()?.accessToken?.toString() ?: ""
        }
    }

    val currentUser
        get() = runBlocking {
            // A null session throws NullPointerException.
            authRepository.getValidSession(false)!!.userId
        }
}
