/*
 * Turns user actions on the delete-account screen into state updates, navigation and one-off
 * effects. Each password edit stores the password and recomputes whether deletion is allowed.
 * Submit reads the reason and password from the current state and runs the deletion in
 * viewModelScope, with isDeleting set while the work runs. A failure in either the user lookup or
 * the removal clears isDeleting and posts an error event. Success posts the confirmation effect
 * and leaves isDeleting set. SignOut runs the sign-out pipeline and only then navigates.
 */
package app.contactdetails

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.auth.model.AuthCredential
import app.common.parseUri
import app.data.source.ImportHandler
import app.migrate.CredentialRemover
import app.migrate.PagePipeline
import app.navigation.Route
import navigation.ftu.DefaultSessionActions
import app.task.collect
import kotlinx.coroutines.launch
import org.koin.core.component.inject

internal class DeleteAccountViewModel :
    BaseViewModel<DeleteAccountViewState, DeleteAccountUserAction, UiEvent>(DeleteAccountViewState()) {

    private val userRepository: ImportHandler by inject()
    private val deleteAccountUseCase: CredentialRemover by inject()
    private val signOutUseCase: PagePipeline by inject()

    override fun handleAction(action: DeleteAccountUserAction) {
        when (action) {
            DeleteAccountUserAction.Close -> postNavigation(Route.NavRoute())
            DeleteAccountUserAction.OpenPrivacyPolicy -> {
                postNavigation(Route.BrowserRoute("https://company.example/Privacy-Policy/".parseUri()!!))
            }
            is DeleteAccountUserAction.ReasonChanged -> {
                updateState { it.copy(reasonForDeletion = action.reason) }
            }
            is DeleteAccountUserAction.PasswordChanged -> {
                val password = action.password
                // canDelete is recomputed on every edit: "abc" gives false and "abcd" gives true,
                // and deleting characters can turn it back off.
                updateState {
                    it.copy(
                        password = password,
                        canDelete = password.length >= 4
                    )
                }
            }
            DeleteAccountUserAction.Submit -> {
                // Uses state rather than action data, so the values submitted are whatever earlier
                // ReasonChanged and PasswordChanged actions stored.
                submitDeletion(state.value.reasonForDeletion, state.value.password)
            }
            DeleteAccountUserAction.SignOut -> signOut()
        }
    }

    // Loads the current user to get the e-mail, then deletes the account with the entered password.
    private fun submitDeletion(reason: String, password: String) {
        viewModelScope.launch {
            updateState { it.copy(isDeleting = true) }
            val userResult = userRepository.collect()
            if (userResult.isFailure) {
                updateState { it.copy(isDeleting = false) }
                postEffect(UiEvent.ErrorEvent(userResult.error!!.confirmError()))
                return@launch
            }
            // Reached only after the failure branch returns, so a non-failed result is expected to
            // carry data.
            val user = userResult.data!!
            val credential = AuthCredential.EmailPassword(user.email, password)
            val result = deleteAccountUseCase.executeSafely(
                CredentialRemover
                    .CredentialParams(reason, credential)
            )
            if (result.isFailure) {
                updateState { it.copy(isDeleting = false) }
                postEffect(UiEvent.ErrorEvent(result.error!!.confirmError()))
            } else {
                postEffect(DeleteAccountEffect.ConfirmAccountDeletion)
            }
        }
    }

    private fun signOut() {
        viewModelScope.launch {
            signOutUseCase.collect()
            // Runs after the sign-out collection returns in the same coroutine, so navigation
            // never starts before sign-out completes.
            postNavigation(DefaultSessionActions.changeEnvironment())
        }
    }
}
