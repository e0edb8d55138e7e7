/*
 * Takes no input and returns the Boolean from validate on ProviderRepository as the task's result.
 */
package app.data.source

import app.data.api.ProviderRepository
import app.task.ValueTask
import org.koin.core.component.inject

class ValidateHandler : ValueTask<Unit, Boolean>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(unit: Unit): Boolean {
        return service.validate()
    }

}
