/*
 * Handles the update screen's single action. UpdateNow takes the update URL from EventType, parses
 * it and navigates to a browser route with the result.
 */
package ui.update

import app.common.parseUri
import app.navigation.Route
import app.core.base.BaseViewModel
import app.core.base.UiEvent

class UpdateViewModel: BaseViewModel<ChangeLogsState, UpdateUserAction, UiEvent>(
    ChangeLogsState()
) {

    private val source = EventType()

    override fun onUserAction(action: UpdateUserAction) {
        when (action) {
            UpdateUserAction.UpdateNow -> {
                // The !! throws if parseUri returns null, so the update URL must parse before
                // navigation can happen.
                val url = parseUri(source.updateUrl())!!
                navigate(Route.BrowserRoute(url))
            }
        }
    }
}
