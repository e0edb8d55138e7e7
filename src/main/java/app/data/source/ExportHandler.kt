package app.data.source

import app.data.api.InsuranceRepository
import app.task.ValueTask
import org.koin.core.component.inject

/**
 * Returns the Int from exportData on InsuranceRepository, with no change to it.
 */
class ExportHandler : ValueTask<Unit, Int>() {

    private val service: InsuranceRepository by inject()

    override suspend fun handle(unit: Unit): Int {
        return service.exportData()
    }

}
