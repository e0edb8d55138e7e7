package app.data.source

import app.common.Uuid
import app.data.api.ProviderRepository
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * The list itself may be null, which callers must tell apart from an empty list.
 */
class ListHandler : ValueTask<Uuid, List<Patient>?>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(id: Uuid): List<Patient>? {
        return service.list(id)
    }

}
