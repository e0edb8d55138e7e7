package app.data.source

import app.data.api.ProviderRepository
import org.koin.core.component.inject
import app.task.ValueTask

class CacheSource: ValueTask<Unit, Unit>() {
    /**
     * Expression body, so load's result must be Unit to match ValueTask's output.
     */
    override suspend fun fetch(params: Unit) = repository.load()
    private val repository: ProviderRepository by inject()
}
