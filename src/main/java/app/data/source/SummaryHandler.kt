package app.data.source

import app.data.api.SimpleRepository
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Unlike most handlers here, this one reads from SimpleRepository, not ProviderRepository.
 */
class SummaryHandler : ValueTask<Unit, Stat>() {

    private val service: SimpleRepository by inject()

    override suspend fun handle(unit: Unit): Stat {
        return service.summary()
    }

}
