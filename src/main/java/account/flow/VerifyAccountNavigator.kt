package account.flow

import app.navigation.NavRoute
import app.core.base.BaseViewModel

/**
 * Starts from the AccountNotFoundUiState object, and Back is the only action it handles.
 */
class VerifyAccountNavigator: BaseViewModel<AccountNotFoundUiState, AccountNotFoundUserAction>(AccountNotFoundUiState) {

    fun handleAction(action: AccountNotFoundUserAction) {
        when (action) {
            AccountNotFoundUserAction.Back -> navigate(NavRoute.Back())
        }
    }
}
