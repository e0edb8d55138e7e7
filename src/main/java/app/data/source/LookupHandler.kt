package app.data.source

import app.common.Uuid
import app.data.api.ProviderRepository
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Looks up a patient by id; a null result from the repository reaches callers unchanged.
 */
class LookupHandler : ValueTask<Uuid, Patient?>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(id: Uuid): Patient? {
        return service.lookup(id)
    }

}
