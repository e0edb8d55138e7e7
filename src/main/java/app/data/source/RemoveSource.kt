package app.data.source

import app.data.api.PatientRepository
import app.storage2.FilePath
import org.koin.core.component.inject
import app.task.ValueTask

class RemoveSource: ValueTask<FilePath, Unit>() {
    /**
     * The block body drops sync's result; the repository is resolved lazily on first use.
     */
    override suspend fun fetch(params: FilePath) { repository.sync(params) }
    private val repository: PatientRepository by inject()
}
