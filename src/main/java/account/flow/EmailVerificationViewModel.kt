/*
 * Drives the email verification screen. When the email and password credential arrives from
 * SessionUseCase, it shows the email and polls TokenVerifyUseCase every 4 seconds until the
 * account is confirmed, then identifies the user to analytics and navigates to the
 * account-activated screen. The credential is the shared state that every network step needs, so
 * both polling and resending wait for it. User actions map to navigation, resending, or starting
 * and stopping the poll job.
 */
package account.flow

import navigation.ftu.Route as NavRoutes
import app.auth.di.currentScope
import app.auth.di.uuidQualifier
import app.auth.model.AuthCredential
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.common.Uuid
import config.ServerConfigs
import app.core.ApiResult
import app.di2.prefsQualifier
import app.migrate.TokenVerifyUseCase
import app.navigation.Route
import app.prefs.PrefsStore
import app.task.execute
import app.telemetry.AnalyticsTracker
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import usecase.SessionUseCase
import usecase.ContentUseCase
import kotlin.time.Duration.Companion.seconds

class EmailVerificationViewModel : BaseViewModel<VerifyAccountViewState, VerifyAccountUserAction, UiEvent>(
    initialState = VerifyAccountViewState()
) {
    /**
     * Set only by onCredentialReceived on success; readers check isInitialized or run only behind
     * such a check, since reading it earlier throws.
     */
    private lateinit var authCredential: AuthCredential.EmailPassword
    private val clearUseCase by inject<SessionUseCase>()
    private val accountApi by inject<TokenVerifyUseCase>()
    private val authRepository by inject<ContentUseCase>()
    private val preferences by inject<PrefsStore>(prefsQualifier())
    private val analytics by inject<AnalyticsTracker>()
    /**
     * The single polling coroutine; null or inactive means no poll is running.
     */
    private var pollerJob: Job? = null

    init {
        // The credential arrives asynchronously, and polling starts only once it is set. An action
        // that needs the credential does nothing until then.
        clearUseCase.execute(scope.coroutineContext) { onCredentialReceived(this) }
    }

    private fun onCredentialReceived(result: ApiResult<AuthCredential.EmailPassword>) {
        // A failed result is reported to the user and leaves the credential unset.
        if (result.isFailure) {
            // Returning here leaves polling off, and later StartVerification or Resend actions
            // also return early because the credential stays unset.
            return sendEvent(UiEvent.ErrorEvent(result.error!!.toUserMessage()))
        }
        authCredential = result.data!!
        updateState { copy(email = authCredential.email) }
        startVerificationPolling()
    }

    private fun onResendResult(result: ApiResult<Unit>) {
        if (result.isFailure) {
            sendEvent(UiEvent.ErrorEvent(result.error!!.toUserMessage()))
        } else {
            sendEvent(VerifyAccountUiState.ShowEmailSentDialog)
        }
    }

    private fun startVerificationPolling() {
        // Prevents a second concurrent poller and any poll before the credential exists.
        if (pollerJob?.isActive == true || !::authCredential.isInitialized) {
            return
        }

        // Checks the account state every 4 seconds while the job is active
        pollerJob = scope.launch {
            while (isActive) {
                confirmAccount()
                delay(4.seconds)
            }
        }
    }

    private fun stopVerificationPolling() {
        pollerJob?.cancel()
        // Clearing the reference lets a later StartVerification launch a fresh job.
        pollerJob = null
    }

    private suspend fun confirmAccount() {
        val result = accountApi.executeSafely(authCredential)
        // A failed check only reports the error; the loop keeps running, so the next tick tries
        // again and a lasting failure sends one error event every 4 seconds.
        if (result.isFailure) {
            val error = result.error!!
            return sendEvent(UiEvent.ErrorEvent(error.toUserMessage()))
        }

        // Only true counts as confirmed; false or null leaves the user here until the next tick.
        when (result.data) {
            true -> {
                analytics.identify(currentScope()!!.get<Uuid>(uuidQualifier()), ServerConfigs.getServerConfig(preferences))
                navigate(NavRoutes.AccountActivatedRoute)
            }

            else -> {
                // no-op, user hasn't confirmed yet
            }
        }
    }

    private fun resendEmail() {
        if (!::authCredential.isInitialized) {
            return
        }
        // The response goes to onResendResult, which shows either the email-sent dialog or the
        // error.
        authRepository.execute(authCredential) { onResendResult(this) }
    }

    override fun onAction(action: VerifyAccountUserAction) {
        when (action) {
            VerifyAccountUserAction.Back -> navigate(Route.NavRoute())
            VerifyAccountUserAction.Resend -> resendEmail()
            VerifyAccountUserAction.OpenEmailApp -> navigate(Route.MailRoute())
            VerifyAccountUserAction.StartVerification -> startVerificationPolling()
            VerifyAccountUserAction.StopVerification -> stopVerificationPolling()
        }
    }
}
