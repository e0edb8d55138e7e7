/*
 * Drives the biometric-login step: it decides whether to show the biometric prompt, records the
 * user's choice and then moves on to the avatar route. The prompt flag is set only when the
 * authenticator reports that it can authenticate. Either choice clears the flag. Enabling starts
 * an authentication in viewModelScope and, only if that succeeds, stores Settings.Security2(true)
 * through the injected use case.
 */
package account.flow

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.biometric.BiometricAuthenticator
import app.core.ApiResult
import app.model.Settings
import app.migrate.SecondarySyncUseCase
import app.telemetry.AnalyticsTracker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.ftu.Route
import org.koin.core.component.inject

class BiometricLoginViewModel : BaseViewModel<BiometricLoginViewState, BiometricLoginAction, UiEvent>(
    BiometricLoginViewState()
) {
    private val settings by inject<SecondarySyncUseCase>()
    private val authRepository by inject<BiometricAuthenticator>()
    private val analytics by inject<AnalyticsTracker>()

    init {
        if (authRepository.canAuthenticate()) {
            viewModelScope.launch {
                // The prompt flag turns true only after a 500 ms wait, and when canAuthenticate()
                // is false this init block sets nothing.
                delay(500)
                updateState {
                    copy(showBiometricPrompt = true)
                }
            }
        }
    }

    private fun onBiometricChoice(choice: Boolean) {
        // The event is logged for both choices before authentication runs, for example
        // enabled=false for Skip. It therefore records the tap, not whether authentication later
        // passed.
        analytics.trackEvent(
            eventName = "biometric-login",
            parameters = mapOf(
                "enabled" to choice,
                "screen" to Route.AccountActivatedRoute.path
            )
        )
        updateState {
            copy(showBiometricPrompt = false)
        }
        if (choice) {
            viewModelScope.launch {
                // The setting is saved only after a passed prompt. Only a failure to save it is
                // surfaced as an error event.
                if (!authRepository.authenticate()) return@launch
                val result = settings.executeSafely(Settings.Security2(true))
                if (result is ApiResult.Failure) {
                    sendEvent(UiEvent.ErrorEvent(result.errorInfo.toUserMessage()))
                }
            }
        }
    }

    override fun handleAction(action: BiometricLoginAction) {
        when (action) {
            BiometricLoginAction.EnableBiometricLogin -> onBiometricChoice(true)
            BiometricLoginAction.SkipBiometricLogin -> onBiometricChoice(false)
            BiometricLoginAction.Next -> navigate(Route.AvatarRoute)
        }
    }
}
