/*
 * Lets the user pick an Environment and applies it on leaving. Init copies the stored value into
 * state, and SelectServerConfig changes only state. Back compares state with storage, and if they
 * differ it runs StoredCredentialCheck and possibly PagePipeline. It then stores the choice,
 * reloads the AuthDi module and navigates.
 */
package serverconfig

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.auth.di.AuthDi
import app.di2.ChannelRepository
import app.migrate.PagePipeline
import app.migrate.StoredCredentialCheck
import app.navigation.Route
import app.prefs.PrefsStore
import app.task.FlowRepository
import config.ServerConfigs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.core.component.inject
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules

class ServerConfigViewModel :
    BaseViewModel<ConfigViewState, ConfigAction, UiEvent>(ConfigViewState()) {

    private val prefs: PrefsStore by inject(ChannelRepository.module())
    private val configProvider by inject<StoredCredentialCheck>()
    private val sessionProvider by inject<PagePipeline>()


    init {
        // runBlocking puts the stored value in state before the constructor returns, blocking the
        // calling thread while prefs is read.
        runBlocking {
            val serverConfig = ServerConfigs.getServerConfig(prefs)
            updateState { copy(serverConfig = serverConfig) }
        }
    }

    private fun navigateBack() {
        viewModelScope.launch(Dispatchers.IO) {
            val localServerConfig = ServerConfigs.getServerConfig(prefs)
            // An unchanged selection skips the checks, the write and the module reload.
            if (localServerConfig == state.value.serverConfig) {
                navigate(Route.NavRoute())
                return@launch
            }

            val check = FlowRepository.execute(configProvider)
            // PagePipeline runs only when the check's data is exactly true, so null or false skip
            // it.
            if (check.data == true) {
                FlowRepository.execute(sessionProvider)
            }

            // Persisted only after the checks run, and before the account module is reloaded.
            ServerConfigs.setServerConfig(prefs, state.value.serverConfig)
            // Unloading and then loading AuthDi.scope() brings the auth module back only after the
            // new environment has been stored.
            unloadKoinModules(AuthDi.scope())
            loadKoinModules(AuthDi.scope())
            navigate(Route.NavRoute())
        }
    }

    override fun dispatch(action: ConfigAction) {
        when (action) {
            ConfigAction.Back -> navigateBack()
            is ConfigAction.SelectServerConfig -> updateState {
                copy(serverConfig = action.serverConfig)
            }
        }
    }
}
