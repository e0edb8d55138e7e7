/*
 * The state is a single object, and Default returns that same object, so every reference to it is
 * equal.
 */
package account.flow

import app.core.base.ViewState

/**
 * The "account not found" screen has nothing to show but fixed texts, so its state is one value.
 */
data object AccountNotFoundUiState : ViewState {
    val Default: AccountNotFoundUiState get() = this
}
