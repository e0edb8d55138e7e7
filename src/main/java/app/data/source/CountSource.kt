package app.data.source

import app.data.api.PatientRepository
import org.koin.core.component.inject
import app.task.FlowTask

/**
 * A FlowTask whose fetch returns count's result directly, so it must be Unit.
 */
class CountSource: FlowTask<Unit, Unit>() {
    override suspend fun fetch(params: Unit) = repository.count()
    private val repository: PatientRepository by inject()
}
