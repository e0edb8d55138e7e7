/*
 * Turns the Back action into navigation to a default Route.NavRoute, starting from the
 * AccountNotFoundUiState initial state.
 */
package account.flow

import app.navigation.Route
import app.core.base.UiEvent
import app.core.base.BaseViewModel

class VerifyAccountNavigator: BaseViewModel<AccountNotFoundUiState, AccountNotFoundUserAction, UiEvent>(AccountNotFoundUiState) {

    override fun handleAction(action: AccountNotFoundUserAction) {
        when (action) {
            AccountNotFoundUserAction.Back -> navigate(Route.NavRoute())
        }
    }
}
