package app.data.source

import app.data.api.ProviderRepository
import app.task.ValueTask
import org.koin.core.component.inject

class StateHandler : ValueTask<StateHandler.Params, Page?>() {

    private val service: ProviderRepository by inject()

    /**
     * A null payerId is passed through unchanged; the result is null when the repository returns
     * no page.
     */
    override suspend fun handle(query: Params): Page? {
        return service.findState(query.payerId, query.stateId)
    }

    data class Params(
        val payerId: String?,
        val stateId: String
    )

}
