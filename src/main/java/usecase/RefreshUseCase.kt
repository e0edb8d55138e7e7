/*
 * Calls getValidSession with the refresh flag from Params and returns Unit rather than the
 * session.
 */
package usecase

import app.task.ValueTask
import org.koin.core.component.inject
import app.auth.domain.CredentialRepository

class RefreshUseCase() : ValueTask<RefreshUseCase.Params, Unit>() {
    data class Params(val refresh: Boolean)

    private val repository: CredentialRepository by inject()
    override suspend fun doExecute(input: Params) {
        repository.getValidSession(input.refresh)
    }
}
