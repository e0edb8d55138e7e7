/*
 * Turns each intro action into a navigation route and emits it as a NavigateEvent, without
 * changing state.
 */
package intro

import navigation.ftu.Route
import app.core.base.BaseViewModel
import app.core.base.UiEvent

class IntroViewModel : BaseViewModel<IntroState, IntroUserAction, UiEvent>(IntroState.initial) {

    override fun onUserAction(action: IntroUserAction) {
        val destination = when (action) {
            IntroUserAction.GetStarted -> Route.CheckAccountRoute
            IntroUserAction.NeedHelp -> Route.HelpRoute
        }
        sendEvent(UiEvent.NavigateEvent(destination))
    }
}
