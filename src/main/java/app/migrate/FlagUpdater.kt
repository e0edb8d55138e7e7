package app.migrate

import app.data.api.VisitRepository
import app.task.ValueTask
import app.tutorial.Route
import org.koin.core.component.inject

class FlagUpdater: ValueTask<Route, Unit>() {

    private val flagStore by inject<VisitRepository>()

    override suspend fun run(route: Route) {
        // Only the second component of the settings (the tutorial flags) is used here.
        val (_, tutorial) = flagStore.refresh(false)

        // Sets just the flag for the given route and keeps the other tutorial flags unchanged.
        val updatedTutorial = when (route) {
            Route.JoinCallRoute -> tutorial.copy(hasSeenJoinCall = true)
            Route.DocumentsRoute -> tutorial.copy(hasSeenDocuments = true)
        }

        flagStore.updateTutorial(updatedTutorial)
    }
}
