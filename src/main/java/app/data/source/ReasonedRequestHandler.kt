/*
 * Sends an id and a cancellation reason to updateItem on ProviderRepository, returning Unit.
 */
package app.data.source

import app.common.Uuid
import app.data.api.ProviderRepository
import app.model.Appointment
import app.task.ValueTask
import org.koin.core.component.inject

class ReasonedRequestHandler : ValueTask<ReasonedRequestHandler.Params, Unit>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(params: Params) {
        service.updateItem(params.id, params.reason)
    }

    /**
     * Groups both values because ValueTask takes one input type.
     */
    data class Params(
        val id: Uuid,
        val reason: Appointment.CancellationReason
    )
}
