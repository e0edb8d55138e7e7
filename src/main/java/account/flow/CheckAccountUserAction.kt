/*
 * Actions the check-account screen sends its view model; EnterCredential carries the email and
 * password returned by a credential request.
 */
package account.flow

sealed class CheckAccountUserAction {
    // region UI
    data object Next : CheckAccountUserAction()

    data object Back : CheckAccountUserAction()

    data class EnterEmail(val email: String) : CheckAccountUserAction()

    data object PrivacyPolicies : CheckAccountUserAction()
    // endregion

    data class EnterCredential(val email: String, val password: String) : CheckAccountUserAction()
}
