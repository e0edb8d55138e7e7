package app.data.source

import app.data.api.PatientRepository
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Returns the Int from importData on PatientRepository, with no change to it.
 */
class ImportHandler : ValueTask<Unit, Int>() {

    private val service: PatientRepository by inject()

    override suspend fun handle(unit: Unit): Int {
        return service.importData()
    }

}
