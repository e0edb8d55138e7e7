package app.data.source

import app.data.api.ProviderRepository
import app.model.Appointment
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Takes Unit because the cancellation reasons need no input; it returns them to callers.
 */
class ResetHandler : ValueTask<Unit, List<Appointment.CancellationReason>>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(unit: Unit): List<Appointment.CancellationReason> {
        return service.fetchAll()
    }

}
