package app.data.source

import app.data.api.VisitRepository
import org.koin.core.component.inject
import app.task.ValueTask

/**
 * Passes the caller's flag through unchanged; fetch returns whatever refresh returns, which must
 * be Unit.
 */
class ForceRefreshSource: ValueTask<ForceRefreshSource.Params, Unit>() {
    override suspend fun fetch(params: Params) = repository.refresh(params.forceRefresh)
    data class Params(val forceRefresh: Boolean)
    private val repository: VisitRepository by inject()
}
