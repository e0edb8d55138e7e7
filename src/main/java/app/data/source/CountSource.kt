package app.data.source

import app.data.api.PatientRepository
import app.model.Patient
import kotlinx.coroutines.flow.flowOf
import org.koin.core.component.inject
import app.task.FlowTask

/**
 * A FlowTask that emits the patient once, from the local copy when there is one.
 */
class CountSource: FlowTask<Unit, Patient>() {
    override suspend fun fetch(params: Unit) = flowOf(repository.fetchItem(false))
    private val repository: PatientRepository by inject()
}
