/*
 * Sealed actions of the account deletion screen plus its one extra effect; reason and password
 * edits carry their new text, and the rest carry nothing. The effect is a UiEvent, so it travels
 * in BaseViewModel's event channel.
 */
package app.contactdetails

import app.core.base.UiEvent

sealed interface DeleteAccountUserAction {
    data object Close : DeleteAccountUserAction
    data object OpenPrivacyPolicy : DeleteAccountUserAction
    data class ReasonChanged(val reason: String) : DeleteAccountUserAction
    data class PasswordChanged(val password: String) : DeleteAccountUserAction
    data object Submit : DeleteAccountUserAction
    data object SignOut : DeleteAccountUserAction
}

/**
 * Events of the deletion screen besides navigation and errors.
 */
sealed interface DeleteAccountEffect : UiEvent {
    /**
     * The account is deleted; the screen asks the user to acknowledge before signing out.
     */
    data object ConfirmAccountDeletion : DeleteAccountEffect
}
