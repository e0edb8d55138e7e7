/*
 * Drives a login screen. On creation it either logs in straight away with a passed-in email and
 * password, or it fills in the stored email, tries a biometric prompt when settings enable it, and
 * otherwise shows the password field and asks the password manager. User actions arrive through
 * onAction. Each login runs in viewModelScope, shows loading, reports a failure as an error event
 * and, on success, identifies the user in analytics. After that the user either sees the
 * enable-biometric dialog, which enableBiometric closes, or goes straight home.
 */
package app.login

import app.auth.di.currentScope
import app.auth.di.uuidQualifier
import app.auth.model.AuthCredential
import app.biometric.BiometricAuthenticator
import app.data.source.ForceRefreshSource
import app.di2.ChannelRepository
import app.fixtures.Environment
import app.migrate.PagePipeline
import app.migrate.PageRepositoryLoader
import app.migrate.SecondarySyncUseCase
import app.model.Settings
import app.navigation.Route
import app.hash.hash
import app.hash.HashAlgorithm
import app.prefs.PrefsStore
import app.task.execute
import app.task.fetch
import app.telemetry.AnalyticsTracker
import config.ServerConfigs
import home.HomeRoute
import kotlinx.coroutines.launch
import navigation.ftu.Route as EventType
import app.common.Uuid
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import org.koin.core.component.inject
import usecase.SessionUseCase

class LoginViewModel(credential: AuthCredential.EmailPassword?) :
    BaseViewModel<LoginViewState, LoginAction, UiEvent>(LoginViewState(credential)) {

    private val configRepository: PrefsStore by inject(ChannelRepository.qualifier())
    /**
     * Assigned only inside the init coroutine; ForgotPassword reads it, so that assignment must
     * have completed first.
     */
    private lateinit var serverConfig: Environment
    private val loginUseCase: SessionUseCase by inject()
    private val sessionManager: ForceRefreshSource by inject()
    private val authService: SecondarySyncUseCase by inject()
    private val authRepository: PageRepositoryLoader by inject()
    private val biometricGateway: PagePipeline by inject()
    private val credentialsStore: BiometricAuthenticator by inject()
    private val analytics: AnalyticsTracker by inject()


    /**
     * Holds isTyping from the latest EnterPassword action; onLoginSuccess reads it to decide
     * whether to ask the password manager to save.
     */
    private var rememberPassword = false

    init {
        viewModelScope.launch {
            serverConfig = ServerConfigs.getServerConfig(configRepository)
            if (credential != null) {
                // A passed-in credential with an empty password does nothing further: no field is
                // shown and no login starts.
                if (credential.password.isNotEmpty()) {
                    logIn(
                        email = credential.email,
                        password = credential.password,
                        biometric = false
                    )
                }
            } else {
                val signedIn = loginUseCase.fetch()
                // Expects the stored session to hold an email-password credential; the non-null
                // assertion and the cast throw otherwise.
                val stored = signedIn.data!! as AuthCredential.EmailPassword
                updateState { copy(email = stored.email, showEmail = true) }

                val settings = sessionManager.executeSafely(ForceRefreshSource.Params(false))
                // Only an explicit true enables the biometric path; a null setting or a failed
                // fetch counts as off.
                val bioEnabled = settings.data?.security?.hasEnabledBiometricId == true
                if (bioEnabled && credentialsStore.canAuthenticate()) {
                    if (credentialsStore.authenticate()) {
                        logIn(email = stored.email, password = stored.password, biometric = true)
                        // Returning here keeps the password field hidden and skips the password
                        // manager prompt.
                        return@launch
                    }
                }

                updateState {
                    copy(showPassword = true)
                }
                sendEffect(PasswordManagerEvent.AskPasswordManager)
            }
        }
    }

    override fun onAction(action: LoginAction) {
        when (action) {
            is LoginAction.EnterPassword -> {
                rememberPassword = action.isTyping
                onPasswordChanged(password = action.password)
            }
            LoginAction.ForgotPassword -> {
                navigate(Route.BrowserRoute(serverConfig.passwordResetUrl))
            }
            is LoginAction.LogIn -> {
                logIn(email = state.value.email, password = state.value.password, biometric = false)
            }
            LoginAction.Back -> {
                biometricGateway.execute { }
                navigate(Route.NavRoute())
            }
            LoginAction.EnableBiometricLogin -> {
                enableBiometric(enabled = true)
            }
            LoginAction.SkipBiometricLogin -> {
                enableBiometric(enabled = false)
            }
        }
    }

    private fun onPasswordChanged(password: String) {
        // For example, "abc" (3 characters) leaves canLogIn false and "abcd" sets it true; the
        // password is stored either way.
        val canLogIn = password.length >= 4
        updateState {
            copy(password = password, canLogIn = canLogIn)
        }
    }

    private fun enableBiometric(enabled: Boolean) {
        analytics.trackEvent(
            "biometric-login", mapOf(
                "enabled" to enabled,
                "screen" to EventType.LoginRoute().path,
            )
        )

        // The dialog closes whatever the choice, before any prompt runs.
        updateState { copy(showEnableBiometricDialog = false) }
        viewModelScope.launch {
            if (enabled) {
                // Stores biometric login as enabled, after a passed prompt, before leaving the
                // screen, so later launches take the biometric path.
                if (credentialsStore.authenticate()) {
                    authService.executeSafely(Settings.Security2(true))
                }
                // Navigation happens even when the prompt fails; a failed prompt only leaves the
                // setting unstored.
                onLoginSuccess()
            } else {
                onLoginSuccess()
            }
        }

    }

    private fun logIn(email: String, password: String, biometric: Boolean) {
        // The email is tracked only as a SHA-1 hash, together with whether the biometric path
        // started this login.
        analytics.trackEvent(
            "log-in", mapOf(
                "email" to email.hash(HashAlgorithm.SHA1),
                "biometric" to biometric,
            )
        )

        viewModelScope.launch {
            updateState { copy(isLoading = true) }
            val result = authRepository.executeSafely(
                AuthCredential.EmailPassword(email = email, password = password)
            )
            // On failure, loading stops and the password field appears, so a failed biometric
            // login falls back to typing.
            if (result.isFailure()) {
                sendEffect(UiEvent.ErrorEvent(result.error!!.toUserMessage()))
                updateState { copy(showPassword = true, isLoading = false) }
                return@launch
            }

            // Requires a current scope holding a Uuid; the assertion throws when currentScope()
            // returns null.
            val uuid = currentScope()!!.get<Uuid>(uuidQualifier())
            // Reads the config again here instead of using serverConfig, so this path does not
            // depend on the init assignment.
            val config = ServerConfigs.getServerConfig(configRepository)
            analytics.identify(uuid, config)

            val settings = sessionManager.executeSafely(ForceRefreshSource.Params(false))
            // Offer biometric login only while the user has not made a choice yet
            if (credentialsStore.canAuthenticate() &&
                settings.data != null &&
                settings.data!!.security.hasEnabledBiometricId == null
            ) {
                // Login is not finished here; it completes through enableBiometric once the user
                // answers the dialog.
                updateState {
                    copy(showEnableBiometricDialog = true)
                }
            } else {
                onLoginSuccess()
            }
        }
    }

    private fun onLoginSuccess() {
        // The save request is sent before the navigation event, and only when the last password
        // entry reported isTyping.
        if (rememberPassword) {
            sendEffect(PasswordManagerEvent.SaveToPasswordManager)
        }
        sendEffect(UiEvent.NavigateEvent(HomeRoute.create()))
    }
}
