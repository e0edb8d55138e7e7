package app.data.source

import app.data.api.ProviderRepository
import app.model.Appointment
import org.koin.core.component.inject
import app.task.FlowTask

/**
 * A FlowTask: its fetch returns the flow of stored appointments directly.
 */
class StatusSource: FlowTask<Unit, List<Appointment>>() {
    override suspend fun fetch(params: Unit) = repository.getLocalItems()
    private val repository: ProviderRepository by inject()
}
