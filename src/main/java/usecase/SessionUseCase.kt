/*
 * Reads the signed-in user's stored session from CredentialRepository as a task that takes Unit.
 */
package usecase

import app.auth.domain.CredentialRepository
import app.auth.model.AuthCredential
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * The stored e-mail and password of the signed-in user; fails when none is stored.
 */
class SessionUseCase() : ValueTask<Unit, AuthCredential.EmailPassword>() {
    private val repository: CredentialRepository by inject()

    override suspend fun doExecute(input: Unit): AuthCredential.EmailPassword {
        // The cast throws when the session is null or is another kind of credential, and that is
        // how the task fails.
        return repository.getSession() as AuthCredential.EmailPassword
    }
}
