package app.migrate

import app.data.api.ProviderRepository
import app.filter.isCurrent
import app.model.Appointment
import app.task.FlowTask
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import org.koin.core.component.inject

/**
 * Emits pairs of (current, not current) appointments, recomputed when the stored list changes or the
 * minute tick fires.
 */
class PageLoader : FlowTask<Unit, Pair<List<Appointment>, List<Appointment>>>() {

    private val service: ProviderRepository by inject()

    override suspend fun executeFlow(input: Unit): Flow<Pair<List<Appointment>, List<Appointment>>> {
        return service.getLocalItems()
            .combine(
                // Ticks once a minute so the list is re-evaluated while collected
                flow {
                    // Stops ticking once the collector is cancelled; delay would also throw on
                    // cancellation.
                    while (currentCoroutineContext().isActive) {
                        emit(Unit)
                        delay(60000)
                    }
                }
            ) { appointments, _ ->
                appointments
                    .filter { it.provider.fullName.isNotBlank() }
                    .partition { isCurrent(it) }
            }
            .distinctUntilChanged()
    }
}
