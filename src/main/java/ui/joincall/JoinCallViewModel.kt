/*
 * Handles the join-call tutorial's user actions on top of BaseViewModel, starting from an empty
 * JoinCallUiState.
 */
package ui.joincall

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.migrate.FlagUpdater
import app.navigation.Route
import app.task.execute
import app.tutorial.Route as TutorialRoute
import org.koin.core.component.inject

/**
 * The join-call tutorial: closing it leaves the screen and records that the user has seen it.
 */
class JoinCallViewModel : BaseViewModel<JoinCallUiState, JoinCallUserAction, UiEvent>(JoinCallUiState()) {

    /**
     * Resolved through Koin on first use, not at construction.
     */
    private val flagUpdater: FlagUpdater by inject()

    override fun onAction(action: JoinCallUserAction) {
        when (action) {
            JoinCallUserAction.Close -> {
                // Navigation runs first; the flag update runs on its own, so leaving the screen
                // does not cancel it.
                navigate(Route.NavRoute())
                // The empty callback means the update's result is neither awaited nor checked
                // here.
                flagUpdater.execute(TutorialRoute.JoinCallRoute) {}
            }
        }
    }
}
