/*
 * Saves the given email and password credential, and starts the delayed job only when none were
 * stored before.
 */
package app.migrate

import app.auth.domain.CredentialRepository
import app.auth.di.runDelayedJob
import app.auth.model.AuthCredential
import app.task.ValueTask
import org.koin.core.component.inject

class PageRepositoryLoader : ValueTask<AuthCredential.EmailPassword, Unit>() {

    private val repository: CredentialRepository by inject()

    override suspend fun doExecute(input: AuthCredential.EmailPassword) {
        if (repository.hasStoredCredentials()) {
            repository.saveCredentials(input)
            return
        }

        // If saving or starting the job fails, the credentials are cleared and the exception is
        // rethrown, so no half-started state remains.
        try {
            repository.saveCredentials(input)
            runDelayedJob()
        } catch (e: Exception) {
            repository.clear()
            throw e
        }
    }
}
