/*
 * Turns help-screen actions into navigation routes. The init block reads the preferences store
 * from Koin and resolves the server environment, and the GetStarted action opens that
 * environment's getStartedUrl.
 */
package I8

import androidx.lifecycle.viewModelScope
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.di2.DiQualifiers
import app.fixtures.Environment
import app.navigation.Route
import app.prefs.PrefsStore
import config.ServerConfigs
import kotlinx.coroutines.launch
import org.koin.core.component.get

class HelpViewModel : BaseViewModel<HelpState, HelpUserAction, UiEvent>(HelpState()) {
    private lateinit var serverConfig: Environment

    init {
        viewModelScope.launch {
            val prefs = get<PrefsStore>(DiQualifiers.prefs())
            serverConfig = ServerConfigs.getServerConfig(prefs)
        }
    }

    override fun onUserAction(action: HelpUserAction) {
        // Each action maps to exactly one Route, which is passed to navigate. The when expression
        // must cover every HelpUserAction.
        navigate(
            when (action) {
                HelpUserAction.Close -> Route.NavRoute()
                HelpUserAction.GetStarted -> Route.BrowserRoute(serverConfig.getStartedUrl)
                // SendEmail opens a mail route to a fixed address.
                HelpUserAction.SendEmail -> Route.MailRoute("hello@company.example")
            }
        )
    }
}
