/*
 * Saves an email-and-password credential through saveCredential on a Koin-injected repository,
 * which is resolved lazily at first use.
 */
package usecase

import app.auth.model.AuthCredential
import app.task.ValueTask
import org.koin.core.component.inject
import app.auth.domain.CredentialRepository

class ContentUseCase() : ValueTask<AuthCredential.EmailPassword, Unit>() {
    private val repository: CredentialRepository by inject()
    override suspend fun doExecute(input: AuthCredential.EmailPassword) {
        repository.saveCredential(input)
    }
}
