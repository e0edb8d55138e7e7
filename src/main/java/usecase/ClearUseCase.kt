/*
 * Clears the stored credentials through a repository that Koin resolves lazily on first access.
 */
package usecase

import app.task.ValueTask
import org.koin.core.component.inject
import app.auth.domain.CredentialRepository

class ClearUseCase() : ValueTask<Unit, Unit>() {
    private val repository: CredentialRepository by inject()
    override suspend fun doExecute(input: Unit) {
        repository.clear()
    }
}
