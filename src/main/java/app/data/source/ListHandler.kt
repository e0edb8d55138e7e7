/*
 * Returns, for an id, the slot list from buildSummaries on ProviderRepository; a null from the
 * repository stays null for callers.
 */
package app.data.source

import app.common.Uuid
import app.data.api.ProviderRepository
import app.model.Appointment
import app.task.ValueTask
import org.koin.core.component.inject

class ListHandler : ValueTask<Uuid, List<Appointment.Slot>?>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(id: Uuid): List<Appointment.Slot>? {
        return service.buildSummaries(id)
    }

}
