package app.data.source

import app.data.api.InsuranceRepository
import app.model.Insurance
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Returns the patient's insurances from fetchList on InsuranceRepository, with no change to them.
 */
class ExportHandler : ValueTask<Unit, List<Insurance>>() {

    private val service: InsuranceRepository by inject()

    override suspend fun handle(unit: Unit): List<Insurance> {
        return service.fetchList(false)
    }

}
