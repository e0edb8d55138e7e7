/*
 * Backs the settings screen: on creation it puts the app version and the server config read
 * through the qualified PrefsStore into state, and passes executeAction to stateStore.start to
 * receive ApiResult<Patient> values for the profile fields. handleAction turns LogOut into a
 * FlowRepository sign-out followed by logged-out navigation, and each update action into
 * navigation to its SettingsSection.
 */
package app.settings

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.core.ApiResult
import app.core.Environment
import config.ServerConfigs
import app.data.source.CountSource
import app.di2.ChannelRepository
import app.migrate.PagePipeline
import app.model.Patient
import app.prefs.PrefsStore
import app.task.FlowRepository
import app.task.start
import ext.initials
import home.SettingsSection
import kotlinx.coroutines.launch
import navigation.ftu.DefaultSessionActions
import org.koin.core.component.inject

class SettingsViewModel : BaseViewModel<SettingsViewState, SettingsAction, UiEvent>(
    initialState = SettingsViewState()
) {

    /**
     * The qualifier selects which PrefsStore binding Koin injects for accountRepository.
     */
    private val qualifier = ChannelRepository.qualifier()

    private val accountRepository: PrefsStore by inject(qualifier)

    private val profileRepository: Environment by inject()

    private val settingsDataSource: PagePipeline by inject()

    private val stateStore: CountSource by inject()

    init {
        // Runs in viewModelScope, so appVersion and serverConfig keep their SettingsViewState
        // defaults until this coroutine updates them.
        viewModelScope.launch {
            val networkConfigManager = ServerConfigs.getServerConfig(accountRepository)
            updateState {
                copy(
                    appVersion = profileRepository.appVersion,
                    serverConfig = networkConfigManager
                )
            }
        }
        stateStore.start(scope = viewModelScope.coroutineContext, action = ::executeAction)
    }

    override fun handleAction(action: SettingsAction) {
        when (action) {
            SettingsAction.LogOut -> logOut()
            SettingsAction.UpdateProfile -> navigate(SettingsSection.ProfileSection)
            SettingsAction.UpdateContactDetails -> navigate(SettingsSection.ContactSection)
            SettingsAction.UpdateLoginAndSecurity -> navigate(SettingsSection.LoginSecuritySection)
        }
    }

    private fun logOut() {
        viewModelScope.launch {
            // Navigation follows signOut in the same coroutine, so it happens only after signOut
            // returns without throwing.
            FlowRepository.signOut(dataSource = settingsDataSource)
            navigate(DefaultSessionActions.loggedOut())
        }
    }

    private fun executeAction(profile: ApiResult<Patient>) {
        // A result whose data is null leaves state unchanged; otherwise initials are derived from
        // fullName and the other fields are copied from the patient.
        profile.data?.let { patient ->
            updateState {
                copy(
                    avatarUrl = patient.avatarUrl,
                    fullName = patient.fullName,
                    initials = patient.fullName.initials(),
                    birthday = patient.birthday,
                    gender = patient.gender,
                    email = profile.data!!.email
                )
            }
        }
    }
}
