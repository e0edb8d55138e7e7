/*
 * Saves a Settings value through the visit repository, completing with Unit.
 */
package app.data.source

import app.data.api.VisitRepository
import app.model.Settings
import org.koin.core.component.inject
import app.task.ValueTask

class ReplaceSource: ValueTask<Settings, Unit>() {
    override suspend fun fetch(params: Settings) {
        // Runs first; if it throws, updateTutorial is never reached.
        repository.saveSecurity(params.security)
        repository.updateTutorial(params.tutorial)
    }
    private val repository: VisitRepository by inject()
}
