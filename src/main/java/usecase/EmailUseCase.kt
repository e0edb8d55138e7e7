/*
 * Passes the email from Params to the repository's sendOtp and returns the EmailStatus it yields
 * unchanged; the repository comes from Koin.
 */
package usecase

import app.task.ValueTask
import org.koin.core.component.inject
import app.auth.domain.CredentialRepository
import app.auth.model.EmailStatus

class EmailUseCase() : ValueTask<EmailUseCase.Params, EmailStatus>() {
    data class Params(val email: String)

    private val repository: CredentialRepository by inject()

    override suspend fun doExecute(input: Params): EmailStatus {
        return repository.sendOtp(input.email)
    }
}
