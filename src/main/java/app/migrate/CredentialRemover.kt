/*
 * Saves the given email-and-password credential to the injected CredentialRepository, then calls
 * updateAccount with the supplied reason string.
 */
package app.migrate

import app.auth.model.AuthCredential
import app.auth.domain.CredentialRepository
import app.task.ValueTask
import org.koin.core.component.inject

class CredentialRemover : ValueTask<CredentialRemover.CredentialParams, Unit>()  {
    data class CredentialParams(
        val reason: String,
        val credential: AuthCredential.EmailPassword
    )

    private val credentialStore: CredentialRepository by inject()

    override suspend fun run(params: CredentialParams) {
        credentialStore.saveCredentials(params.credential)
        /**
         * Runs only after saveCredentials returns, so an exception while saving skips this call.
         */
        credentialStore.updateAccount(params.reason)
    }
}
