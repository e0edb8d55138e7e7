/*
 * Exposes one repository write as a ValueUseCase with no result; Koin supplies the repository only
 * when execute first runs.
 */
package app.migrate

import app.data.api.VisitRepository
import app.model.Settings
import app.task.ValueUseCase
import org.koin.core.component.get

/**
 * Passes the given security settings on to [VisitRepository].
 */
class SecondarySyncUseCase : ValueUseCase<Settings.Security2, Unit>() {

    private val repository by lazy { get<VisitRepository>() }

    override suspend fun execute(input: Settings.Security2): Unit {
        repository.saveSecurity(input)
    }
}
