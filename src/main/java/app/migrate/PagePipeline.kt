/*
 * Runs a one-time sequence only when credentials are stored: clears the provider repository's
 * local data, syncs two repositories locally, publishes through the visit repository, then clears
 * the credentials and finishes the delayed job.
 */
package app.migrate

import app.auth.domain.CredentialRepository
import app.auth.di.finishDelayedJob
import app.data.api.PatientRepository
import app.data.api.ProviderRepository
import app.data.api.SimpleRepository
import app.data.api.VisitRepository
import app.task.ValueTask
import org.koin.core.component.inject

class PagePipeline : ValueTask<Unit, Unit>() {

    private val repository: CredentialRepository by inject()
    private val loader: ProviderRepository by inject()
    private val filter: SimpleRepository by inject()
    private val sorter: PatientRepository by inject()
    private val publisher: VisitRepository by inject()

    override suspend fun doExecute(input: Unit) {
        // Credentials are cleared only after every step succeeds, so if any call throws they stay
        // stored and a later run repeats the whole sequence.
        if (!repository.hasStoredCredentials()) {
            return
        }

        loader.clearLocal()
        filter.syncLocal()
        sorter.syncLocal()
        publisher.publish()
        repository.clear()

        finishDelayedJob()
    }
}
