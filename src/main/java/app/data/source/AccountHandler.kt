/*
 * Passes an id to publishSummary on ProviderRepository, found lazily through Koin, and returns
 * Unit to callers.
 */
package app.data.source

import app.common.Uuid
import app.data.api.ProviderRepository
import app.task.ValueTask
import org.koin.core.component.inject

class AccountHandler : ValueTask<Uuid, Unit>() {

    private val service: ProviderRepository by inject()

    override suspend fun handle(id: Uuid) {
        service.publishSummary(id)
    }
}
