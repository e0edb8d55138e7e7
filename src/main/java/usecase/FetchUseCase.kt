/*
 * Saves any AuthCredential through saveCredentials, unlike ContentUseCase, which accepts only the
 * email-and-password kind and calls saveCredential.
 */
package usecase

import app.auth.model.AuthCredential
import app.task.ValueTask
import org.koin.core.component.inject
import app.auth.domain.CredentialRepository

class FetchUseCase() : ValueTask<AuthCredential, Unit>() {
    private val repository: CredentialRepository by inject()
    override suspend fun doExecute(input: AuthCredential) {
        repository.saveCredentials(input)
    }
}
