/*
 * Loads Settings once on creation through the injected ForceRefreshSource and copies the biometric
 * flag into the screen state. Toggling changes only that state and sends an analytics event.
 * Settings are written back through ReplaceSource only when the user leaves with Back, and only if
 * the result differs from what was loaded.
 */
package app.contactdetails

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.core.ApiResult
import app.model.Settings
import home.SettingsSection
import app.telemetry.AnalyticsTracker
import app.data.source.ForceRefreshSource
import app.data.source.ReplaceSource
import app.navigation.Route
import org.koin.core.component.inject

class LoginAndSecurityViewModel : BaseViewModel<LoginAndSecurityState, LoginAndSecurityUserAction, UiEvent>(LoginAndSecurityState()) {

    private val actionExecutor: ForceRefreshSource by inject()
    private val settingsRepository: ReplaceSource by inject()
    private val analytics: AnalyticsTracker by inject()

    /**
     * Holds the last loaded Settings; it stays uninitialized if loading never returns Ready, which
     * saveSettings checks.
     */
    private lateinit var settings: Settings

    init {
        // Results arrive through handleExecuteResult, run in the view model scope's context.
        actionExecutor.execute(
            params = ForceRefreshSource.Params(false),
            context = viewModelScope.coroutineContext,
            callback = ::handleExecuteResult,
        )
    }

    private fun handleExecuteResult(executeResult: ApiResult<Settings>) {
        if (executeResult is ApiResult.Ready) {
            settings = executeResult.value
            // A null hasEnabledBiometricId is shown as off; results other than Ready leave the
            // default state untouched.
            updateState { it.copy(biometricEnabled = executeResult.value.security.hasEnabledBiometricId ?: false) }
        }
    }

    /**
     * Receives the save result and discards it, so nothing here reacts to success or failure.
     */
    private fun ignoreExecuteResult(executeResult: ApiResult<Unit>) {
    }

    override fun onUserAction(action: LoginAndSecurityUserAction) {
        when (action) {
            LoginAndSecurityUserAction.Back -> {
                // The save is issued from the current state before navigating away.
                saveSettings()
                navigate(Route.NavRoute())
            }

            LoginAndSecurityUserAction.DeleteAccount -> navigate(SettingsSection.DeleteAccountSection)

            LoginAndSecurityUserAction.ToggleBiometricId -> {
                // Computed before the update so analytics reports the new value: false becomes
                // true and is tracked as enabled=true.
                val isEnabled = !state.value.biometricEnabled
                updateState { it.copy(biometricEnabled = isEnabled) }
                analytics.trackEvent(
                    eventName = "biometric-login",
                    parameters = mapOf(
                        "enabled" to isEnabled,
                        "screen" to SettingsSection.LoginSecuritySection.value,
                    )
                )
            }
        }
    }

    private fun saveSettings() {
        // Settings are only known once loading succeeded
        if (!::settings.isInitialized) return
        val newSettings = settings.copy(
            security = settings.security.copy(hasEnabledBiometricId = state.value.biometricEnabled)
        )
        // A loaded null flag with state false still differs, so a write happens even when the user
        // never toggled.
        if (newSettings != settings) {
            settingsRepository.execute(
                params = newSettings,
                callback = ::ignoreExecuteResult,
            )
        }
    }
}
