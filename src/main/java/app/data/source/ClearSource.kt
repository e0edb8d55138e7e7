package app.data.source

import app.data.api.ProviderRepository
import org.koin.core.component.inject
import app.task.ValueTask

class ClearSource: ValueTask<Unit, Unit>() {
    /**
     * Expression body, so clear's result must be Unit to match ValueTask's output.
     */
    override suspend fun fetch(params: Unit) = repository.clear()
    private val repository: ProviderRepository by inject()
}
