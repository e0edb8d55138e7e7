/*
 * Turns the two user actions into navigation. Back returns to the nav route, while the store
 * action first records an analytics event and then opens the Play Store link in a browser route.
 */
package app.jalletia

import app.telemetry.AnalyticsTracker
import app.common.parseUri
import app.navigation.Route
import app.ui.compose.PlayStoreLinks
import app.core.base.BaseViewModel
import org.koin.core.component.inject

class JalleTiaViewModel : BaseViewModel<State, Action, app.core.base.UiEvent>(DisconnectedState) {

    private val client: AnalyticsTracker by inject()

    private val urls = PlayStoreLinks()

    override fun handleAction(action: Action) {
        when (action) {
            Action.Back -> navigate(Route.NavRoute())
            Action.OpenZoomStorePage -> {
                client.trackEvent("go-to-store-zoom")
                // The !! makes this action throw if parseUri returns null for the store link
                // string.
                val url = parseUri(urls.getPlayStoreUrl())!!
                navigate(Route.BrowserRoute(url))
            }
        }
    }
}
