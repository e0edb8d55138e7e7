package app.data.source

import app.data.api.VisitRepository
import app.model.Settings
import org.koin.core.component.inject
import app.task.ValueTask

/**
 * Passes the caller's flag through unchanged; fetch returns the settings that refresh returns.
 */
class ForceRefreshSource: ValueTask<ForceRefreshSource.Params, Settings>() {
    override suspend fun fetch(params: Params) = repository.refresh(params.forceRefresh)
    data class Params(val forceRefresh: Boolean)
    private val repository: VisitRepository by inject()
}
