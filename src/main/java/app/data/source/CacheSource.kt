package app.data.source

import app.data.api.ProviderRepository
import app.model.Appointment
import org.koin.core.component.inject
import app.task.ValueTask

class CacheSource: ValueTask<Unit, List<Appointment.VisitReason>>() {
    /**
     * Expression body: the stored visit reasons, loaded from the server when none are stored.
     */
    override suspend fun fetch(params: Unit) = repository.listFavorites(false)
    private val repository: ProviderRepository by inject()
}
