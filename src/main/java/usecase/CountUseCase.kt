/*
 * Takes no input and returns the repository's hasStoredCredentials answer, which tells whether any
 * credentials are stored.
 */
package usecase

import app.task.ValueTask
import org.koin.core.component.inject
import app.auth.domain.CredentialRepository

class CountUseCase() : ValueTask<Unit, Boolean>() {
    private val repository: CredentialRepository by inject()
    override suspend fun doExecute(input: Unit): Boolean {
        return repository.hasStoredCredentials()
    }
}
