package app.data.source

import app.data.api.ProviderRepository
import app.model.Appointment
import app.task.ValueTask
import org.koin.core.component.inject

class StateHandler : ValueTask<StateHandler.Params, Appointment.Booking?>() {

    private val service: ProviderRepository by inject()

    /**
     * A null payerId is passed through unchanged; the result is the new booking draft.
     */
    override suspend fun handle(query: Params): Appointment.Booking? {
        return service.lookupRecord(query.payerId, query.stateId)
    }

    data class Params(
        val payerId: String?,
        val stateId: String
    )

}
