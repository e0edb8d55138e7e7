package app.data.source

import app.data.api.PatientRepository
import app.model.Patient
import org.koin.core.component.inject
import app.task.ValueTask

class UpdateSource: ValueTask<Patient, Unit>() {
    /**
     * The block body drops saveItem's result, so the task always completes with Unit.
     */
    override suspend fun fetch(params: Patient) { repository.saveItem(params) }
    private val repository: PatientRepository by inject()
}
