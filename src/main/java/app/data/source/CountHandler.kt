package app.data.source

import app.common.Uuid
import app.data.api.ProviderRepository
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Returns the repository count for the id as an unsigned value, so it is never negative.
 */
class CountHandler : ValueTask<Uuid, UInt>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(id: Uuid): UInt {
        return service.count(id)
    }

}
