/*
 * Handles the email step before login: it checks the typed email, submits it to EmailUseCase, and
 * navigates according to the EmailStatus that comes back. Typing goes through checkEmail, which
 * stores the email at once and writes the validity flags from a cancellable job, so only the
 * latest input's result is kept. Submitting sets isLoading and calls the use case. Its callback,
 * handleValidationResult, either emits an error and clears loading or navigates and clears loading
 * a second later.
 */
package account.flow

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import navigation.ftu.Route as AuthDestination
import app.auth.model.AuthCredential
import app.auth.model.EmailStatus
import app.core.ApiResult
import app.common.parseUri
import app.navigation.Route
import app.task.execute
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.core.base.UiEvent.ErrorEvent
import app.validation.EmailValidator
import usecase.EmailUseCase

class EmailEntryViewModel : BaseViewModel<CheckAccountViewState, CheckAccountUserAction, UiEvent>(
    CheckAccountViewState()
), KoinComponent {
    private val service: EmailUseCase by this.inject()
    /**
     * Holds the pending validity check. Each checkEmail call cancels it and replaces it, so an
     * older email's result is never written after a newer one.
     */
    private var validationJob: Job? = null

    /**
     * On failure it emits the error and clears isLoading. On success, Validated goes to login with
     * the email and password as the credential, NotValidated goes to activation with the email,
     * and NotFound goes to the account-not-found route.
     */
    private fun handleValidationResult(email: String, password:String, result: ApiResult<EmailStatus>) {
        if (result.isFailure) {
            emitEvent(ErrorEvent(result.getError()!!.error))
            updateState { onErrorState(this) }
        } else {
            when (result.getData()!!) {
                EmailStatus.Validated -> navigate(AuthDestination.LoginRoute(AuthCredential.EmailPassword(email, password)))
                EmailStatus.NotValidated -> navigate(AuthDestination.ActivateAccountRoute(email))
                EmailStatus.NotFound -> navigate(AuthDestination.AccountNotFoundRoute)
            }

            // isLoading is reset 1000 ms after navigation rather than straight away.
            scope.launch {
                delay(1000)
                updateState { clearState(this) }
            }
        }
    }

    private fun onErrorState(it: CheckAccountViewState): CheckAccountViewState =
        it.copy(isLoading = false)

    private fun clearState(it: CheckAccountViewState): CheckAccountViewState =
        it.copy(isLoading = false)

    private fun checkEmail(email: String) {
        val isValid = EmailValidator().isValid(email)
        // withEmail sets emailValid true and canGoNext false, so no error is shown and Next stays
        // off until the job below writes the real result.
        if (email != state.value.email) {
            updateState { withEmail(email, this) }
        }

        validationJob?.cancel()
        validationJob = scope.launch {
            // Only a non-empty invalid email waits 2000 ms before the error appears. If another
            // keystroke arrives within that time, this job is cancelled and the error is never
            // shown.
            if (email.isNotEmpty() && !isValid) {
                delay(2000)
            }
            updateState { updateWithEmailState(isValid, email, this) }
        }
    }

    private fun withEmail(email: String, it: CheckAccountViewState): CheckAccountViewState =
        it.copy(email = email, emailValid = true, canGoNext = false)

    /**
     * An empty email counts as valid for display, so a blank field shows no error. canGoNext
     * follows the validator alone.
     */
    private fun CheckAccountViewState.updateWithEmailState(
        isValid: Boolean,
        email: String,
        state: CheckAccountViewState,
    ): CheckAccountViewState = state.copy(emailValid = isValid || email.isEmpty(), canGoNext = isValid)

    private fun markSubmitted(
        it: CheckAccountViewState
    ): CheckAccountViewState = it.copy(
        isLoading = true,
    )

    /**
     * The email is read from state, not taken as a parameter. The callback receives the ApiResult
     * as its receiver.
     */
    private fun submitEmail(password: String) {
        val email = state.value.email
        updateState { markSubmitted(this) }

        service.execute(
            params = EmailUseCase.Params(email),
            callback = { handleValidationResult(email, password, this) },
        )
    }

    override fun onAction(action: CheckAccountUserAction) {
        when (action) {
            CheckAccountUserAction.Back -> navigate(Route.NavRoute())
            is CheckAccountUserAction.EnterCredential -> {
                checkEmail(action.email)
                submitEmail(action.password)
            }
            is CheckAccountUserAction.EnterEmail -> {
                checkEmail(action.email)
            }
            CheckAccountUserAction.Next -> {
                // Next submits with an empty password. On a Validated status, that empty password
                // goes into the login credential.
                submitEmail("")
            }
            CheckAccountUserAction.PrivacyPolicies -> {
                // The fixed privacy-policy address is parsed into a URI and opened through
                // BrowserRoute.
                val url =  "https://vendor.example/Privacy-Policy/".parseUri()!!
                navigate(Route.BrowserRoute(url))
            }
        }
    }
}
