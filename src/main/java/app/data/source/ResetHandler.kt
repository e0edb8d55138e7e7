package app.data.source

import app.data.api.ProviderRepository
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Takes Unit because reset needs no input; it returns nothing to callers.
 */
class ResetHandler : ValueTask<Unit, Unit>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(unit: Unit) {
        service.reset()
    }

}
