/*
 * Looks up an Appointment by id through getLocalPage on ProviderRepository and returns it as
 * given, null included.
 */
package app.data.source

import app.common.Uuid
import app.data.api.ProviderRepository
import app.model.Appointment
import app.task.ValueTask
import org.koin.core.component.inject

class ReadHandler : ValueTask<Uuid, Appointment?>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(id: Uuid): Appointment? {
        return service.getLocalPage(id)
    }

}
