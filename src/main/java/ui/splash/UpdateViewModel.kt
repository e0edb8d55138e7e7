/*
 * Runs the startup version check behind the splash and update screens. After a delay read from the
 * UI state, it marks the state as checking and asks the version-requirement repository for a
 * level, which either routes to the forced-update screen, goes idle to offer an optional update,
 * or proceeds. Proceeding runs the stored-credential check, identifies with analytics when an auth
 * scope yields an id, then navigates onward. User actions can cancel the check, open the update
 * link or defer and proceed.
 */
package ui.splash

import app.auth.di.authQualifier
import app.auth.di.authScopeOrNull
import app.common.Uuid
import app.common.parseUri
import app.di2.ChannelRepository
import app.fixtures.VersionRequirementLevel
import app.migrate.StoredCredentialCheck
import app.migrate.VersionRequirement
import app.navigation.Route
import app.prefs.PrefsStore
import app.task.FlowRepository
import app.telemetry.AnalyticsTracker
import app.task.fetch as execute
import config.ServerConfigs
import home.HomeRoute
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.ftu.ApiEnvironment
import org.koin.core.component.get
import org.koin.mp.KoinPlatformTools
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import ui.update.EventChannel
import ui.update.UpdateRoute

class UpdateViewModel : BaseViewModel<MessagesUiState, ChangeLogsResult, UiEvent>(MessagesUiState()) {

    /**
     * Used to ensure cancellation
     */
    private var updateJob: Job? = null

    private val configRepo: Lazy<StoredCredentialCheck> =
        lazy(KoinPlatformTools.defaultLazyMode()) { get() }
    /**
     * Computed once at construction and reused for the lazy settings lookup.
     */
    private val qualifier = ChannelRepository.qualifier()
    private val settingsRepo: Lazy<PrefsStore> =
        lazy(KoinPlatformTools.defaultLazyMode()) { get(qualifier = qualifier) }
    private val downloaderLazy: Lazy<AnalyticsTracker> =
        lazy(KoinPlatformTools.defaultLazyMode()) { get() }
    private val statusRepoLazy: Lazy<VersionRequirement> =
        lazy(KoinPlatformTools.defaultLazyMode()) { get() }

    private val configRepository: StoredCredentialCheck get() = configRepo.value
    private val settings: PrefsStore get() = settingsRepo.value
    private val downloader: AnalyticsTracker get() = downloaderLazy.value
    private val statusRepository: VersionRequirement get() = statusRepoLazy.value

    private val eventChannel = EventChannel()

    init {
        launchStartupCheck()
    }

    private fun resetState(state: MessagesUiState): MessagesUiState =
        state.copy(isIdle = false)

    private fun withCheckingState(state: MessagesUiState): MessagesUiState =
        state.copy(isChecking = true)

    private fun withIdleState(state: MessagesUiState): MessagesUiState =
        state.copy(isIdle = true)

    private suspend fun fetchUpdate() {
        val config = configRepository.execute()
        // Comparing with true makes a null or false result route to the environment screen; only
        // an explicit true goes home.
        val isUpdateAvailable = config.data == true
        // Identify with the analytics tracker when the auth scope provides an id
        authScopeOrNull(this)?.getOrNull<Uuid>(authQualifier())?.let { originInfo ->
            downloader.identify(originInfo, ServerConfigs.getServerConfig(settings))
        }
        navigate(
            if (isUpdateAvailable)
                HomeRoute.create()
            else
                ApiEnvironment.create()
        )
    }

    private fun launchStartupCheck() {
        updateJob = viewModelScope.launch {
            // The state's first component is the wait in milliseconds; zero or less makes delay
            // return at once.
            val (timestamp) = state.value
            delay(timestamp)
            updateState(::withCheckingState)

            val versionRequirementResponse = statusRepository.execute()
            val versionRequirementLevel = versionRequirementResponse.data
            when (versionRequirementLevel) {
                VersionRequirementLevel.Required ->
                    navigate(UpdateRoute.UpdateApp)
                // Recommended stops the flow in the idle state until the user picks UpdateNow or
                // UpdateLater.
                VersionRequirementLevel.Recommended ->
                    updateState(::withIdleState)
                // A missing level is treated like None and continues to the credential check.
                null, VersionRequirementLevel.None ->
                    fetchUpdate()
            }
        }
    }

    override fun onAction(action: ChangeLogsResult) {
        when (action) {
            ChangeLogsResult.MultipleClicks -> {
                updateJob?.cancel()
                // Cancelling first stops the check from navigating after the Config route has been
                // shown.
                navigate(SplashRoute.Config)
            }
            // The double-bang throws if the URL cannot be parsed.
            ChangeLogsResult.UpdateNow -> navigate(Route.BrowserRoute(parseUri(eventChannel.url())!!))
            ChangeLogsResult.UpdateLater -> {
                // Clears idle before proceeding so the optional-update prompt no longer shows.
                updateState(::resetState)
                viewModelScope.launch {
                    fetchUpdate()
                }
            }
        }
    }

}
