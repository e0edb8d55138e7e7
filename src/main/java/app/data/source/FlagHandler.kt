/*
 * Hands the Boolean flag to setFlag on ProviderRepository and returns its Patient, which may be
 * null, unchanged.
 */
package app.data.source

import app.data.api.ProviderRepository
import app.model.Patient
import app.task.ValueTask
import org.koin.core.component.inject

class FlagHandler : ValueTask<Boolean, Patient?>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(flag: Boolean): Patient? {
        return service.setFlag(flag)
    }

}
