package app.data.source

import app.common.Uuid
import app.data.api.ProviderRepository
import app.model.Appointment
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Looks up a booking by id; a null result from the repository reaches callers unchanged.
 */
class LookupHandler : ValueTask<Uuid, Appointment.Booking?>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(id: Uuid): Appointment.Booking? {
        return service.getLocalItem(id)
    }

}
