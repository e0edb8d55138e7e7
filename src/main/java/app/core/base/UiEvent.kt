package app.core.base

import app.navigation.Route
import errors.ConfirmError

/**
 * One-off event sent from a view model to its screen. Screen handles NavigateEvent and ErrorEvent
 * itself and hands every other event to the screen's own callback.
 */
interface UiEvent {
    /**
     * Asks the screen to navigate to [route], with the options the screen picks for it.
     */
    data class NavigateEvent(val route: Route) : UiEvent

    /**
     * Asks the screen to show [error] in its error dialog.
     */
    data class ErrorEvent(val error: ConfirmError) : UiEvent
}
