package app.migrate

import app.auth.domain.CredentialRepository
import app.auth.di.loadSessionModules
import app.auth.model.AuthCredential
import app.auth.model.EmailStatus as ValidationResult
import app.task.ValueUseCase
import org.koin.core.component.get

/**
 * Validates the credential's e-mail and, when it is valid, saves the credential
 * and loads the session modules. Returns whether the validation succeeded.
 */
class TokenVerifyUseCase : ValueUseCase<AuthCredential.EmailPassword, Boolean>() {

    private val validationRepository by lazy { get<CredentialRepository>() }

    override suspend fun execute(input: AuthCredential.EmailPassword): Boolean {
        val validationResult = validationRepository.sendOtp(input.email)
        // Any result other than Validated returns false without saving or loading anything, so
        // nothing needs resetting.
        if (validationResult != ValidationResult.Validated) {
            return false
        }

        // Any failure after validation resets the repository before rethrowing
        try {
            validationRepository.saveCredentials(input)
        } catch (e: Exception) {
            validationRepository.clear()
            throw e
        }

        try {
            loadSessionModules(this)
        } catch (e: Exception) {
            validationRepository.clear()
            throw e
        }

        return true
    }
}
