/*
 * Saves an appointment booking through the provider repository, which Koin resolves lazily on
 * first use.
 */
package app.data.source

import app.data.api.ProviderRepository
import app.model.Appointment
import org.koin.core.component.inject
import app.task.ValueTask

class SyncSource: ValueTask<Appointment.Booking, Unit>() {
    override suspend fun fetch(params: Appointment.Booking) { repository.saveRecord(params) }
    private val repository: ProviderRepository by inject()
}
