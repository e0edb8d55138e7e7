package app.data.source

import app.data.api.ProviderRepository
import org.koin.core.component.inject
import app.task.ValueTask

class ClearSource: ValueTask<Unit, String>() {
    /**
     * Expression body: the token for joining the video call.
     */
    override suspend fun fetch(params: Unit) = repository.fetchRemoteItems()
    private val repository: ProviderRepository by inject()
}
