package app.data.source

import app.common.Uuid
import app.data.api.ProviderRepository
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Calls refreshPages for the id and discards whatever it yields; callers get Unit.
 */
class PendingHandler : ValueTask<Uuid, Unit>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(id: Uuid) {
        service.refreshPages(id)
    }
}
