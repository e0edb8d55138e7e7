package account.flow

import app.core.base.ViewState

/**
 * State rendered in the UI
 * @property [email] the entered email
 * @property [emailValid] whether the email is in valid format
 * @property [canGoNext] whether we can move forward
 * @property [isLoading] whether the next step is being processed
 */
data class CheckAccountViewState(
    val email: String = "",
    val emailValid: Boolean = true,
    val canGoNext: Boolean = false,
    val isLoading: Boolean = false
) : ViewState
