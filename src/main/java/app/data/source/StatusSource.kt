package app.data.source

import app.data.api.ProviderRepository
import org.koin.core.component.inject
import app.task.FlowTask

/**
 * A FlowTask rather than a ValueTask, though its fetch still returns status's result directly.
 */
class StatusSource: FlowTask<Unit, Unit>() {
    override suspend fun fetch(params: Unit) = repository.status()
    private val repository: ProviderRepository by inject()
}
