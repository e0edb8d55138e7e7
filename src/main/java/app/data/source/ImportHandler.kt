package app.data.source

import app.data.api.PatientRepository
import app.model.Patient
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Returns the patient from fetchItem on PatientRepository, the local copy when there is one.
 */
class ImportHandler : ValueTask<Unit, Patient>() {

    private val service: PatientRepository by inject()

    override suspend fun handle(unit: Unit): Patient {
        return service.fetchItem(false)
    }

}
