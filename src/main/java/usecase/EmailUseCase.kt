package usecase

import app.task.ValueTask
import org.koin.core.component.inject
import app.auth.domain.CredentialRepository

class EmailUseCase() : ValueTask<EmailUseCase.Params, Unit>() {
    data class Params(val email: String)

    private val repository: CredentialRepository by inject()

    /**
     * Only the email string is forwarded; it is not validated or trimmed here.
     */
    override suspend fun doExecute(input: Params) {
        repository.sendOtp(input.email)
    }
}
