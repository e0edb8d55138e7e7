/*
 * Runs the password setup screen for a given email. Each edit rates the first password, stores
 * both fields and decides whether Next is allowed, while a delayed job settles whether the two
 * fields match. Next marks the screen as loading, logs an analytics event with a hashed email and
 * sends the email and password to ContentUseCase. The result clears loading and then either
 * reports an error or moves to the verify-account screen.
 */
package account.flow

import app.validation.ActivateAccountContract
import app.validation.PasswordStrength
import navigation.ftu.Route as NavRoutes
import app.auth.model.AuthCredential
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.core.ApiResult
import app.hash.HashAlgorithm
import app.hash.hash
import app.navigation.Route
import app.task.execute
import app.telemetry.AnalyticsTracker
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import usecase.ContentUseCase

class PasswordSetupViewModel(email: String) : BaseViewModel<
    ActivateAccountViewState,
    PasswordAction,
    UiEvent
>(
    initialState = ActivateAccountViewState(
        email = email
    )
) {

    // Pending delayed match check; each edit cancels it, so only the latest edit's result lands in
    // state.
    private var dispatchUpdate: Job? = null
    private val authRepository by inject<ContentUseCase>()
    private val activateAccountContract = ActivateAccountContract()
    private val analytics by inject<AnalyticsTracker>()

    private fun clearErrors(state: ActivateAccountViewState): ActivateAccountViewState {
        // Only turns off the loading flag that markSubmitted turned on.
        return state.copy(isLoading = false)
    }

    private fun onActivateResult(result: ApiResult<Unit>) {
        updateState(::clearErrors)

        when {
            result.isFailure -> sendEvent(UiEvent.ErrorEvent(result.error!!.toUserMessage()))
            else -> navigate(NavRoutes.VerifyAccountRoute)
        }
    }

    private fun onPasswordChanged(password1: String, password2: String) {
        // An empty first password is not assessed and clears passwordResult to null.
        val passwordResult = password1.takeIf { it.isNotEmpty() }?.let(
            activateAccountContract::assess
        )

        // Compared against state before either update below, so it sees the previous field values.
        val confirmationChanged = password1 != state.value.password1 || password2 != state.value.password2
        // Runs before the confirmation update so that withConfirmation reads the freshly assessed
        // strength.
        if (password1 != state.value.password1) {
            updateState {
                withPasswordStrength(password1, passwordResult, this)
            }
        }

        if (confirmationChanged) {
            updateState {
                // The confirmation goes in as the password and the first field as the master to
                // compare with.
                withConfirmation(password2, password1, this)
            }
        }

        // Re-checks the match after a short pause, restarted on every change
        dispatchUpdate?.cancel()
        dispatchUpdate = scope.launch {
            // The check waits 2 seconds unless both fields are empty: for example "abc" and ""
            // waits, while "" and "" updates at once.
            if (password2.isNotEmpty() || password1 != password2) {
                delay(2_000)
            }

            updateState {
                withMatchedPassword(password2, password1, this)
            }
        }
    }

    private fun withPasswordStrength(
        password: String,
        passwordResult: ActivateAccountContract.PasswordResult?,
        state: ActivateAccountViewState
    ): ActivateAccountViewState {
        return state.copy(
            password1 = password,
            passwordResult = passwordResult
        )
    }

    private fun withConfirmation(
        password: String,
        masterPassword: String,
        state: ActivateAccountViewState
    ): ActivateAccountViewState {
        val strength = state.passwordResult
        // Next needs a Strong rating and an exact match; a Strong "Ab1!xyz" with the confirmation
        // "Ab1!xy" leaves canGoNext false.
        val isPasswordStrengthValid = strength?.strength == PasswordStrength.Strong
        return state.copy(
            password2 = password,
            passwordsMatching = true,
            canGoNext = isPasswordStrengthValid && masterPassword == password
        )
    }

    private fun withMatchedPassword(
        password: String,
        masterPassword: String,
        state: ActivateAccountViewState
    ): ActivateAccountViewState {
        return state.copy(
            passwordsMatching = password.isEmpty() || masterPassword == password
        )
    }

    private fun markSubmitted(state: ActivateAccountViewState): ActivateAccountViewState {
        return state.copy(
            isLoading = true
        )
    }

    private fun activateAccount() {
        // Loading is set first; onActivateResult turns it off whatever the outcome.
        updateState(::markSubmitted)

        val email = state.value.email
        val password = state.value.password1

        analytics.trackEvent(
            "activate-account",
            mapOf("email" to email.hash(HashAlgorithm.SHA1))
        )

        authRepository.execute(AuthCredential.EmailPassword(email, password)) { onActivateResult(this) }
    }

    override fun onAction(action: PasswordAction) {
        when (action) {
            is PasswordAction.EnterPassword -> onPasswordChanged(
                action.password1,
                action.password2
            )

            PasswordAction.Back -> navigate(Route.NavRoute())
            PasswordAction.Next -> activateAccount()
        }

    }
}
