package app.data.source

import app.common.Uuid
import app.data.api.ProviderRepository
import app.model.Provider
import kotlinx.datetime.LocalDate
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Returns, for the booking with the id, each provider with the date of its first free slot.
 */
class CountHandler : ValueTask<Uuid, Map<Provider, LocalDate?>>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(id: Uuid): Map<Provider, LocalDate?> {
        return service.loadIndex(id)
    }

}
