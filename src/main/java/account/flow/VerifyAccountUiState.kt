/*
 * The single event carries no data, so it is a data object.
 */
package account.flow

import app.core.base.UiEvent

/**
 * One-off states of the verification screen, sent as events.
 */
sealed class VerifyAccountUiState : UiEvent {
    data object ShowEmailSentDialog : VerifyAccountUiState()
}
