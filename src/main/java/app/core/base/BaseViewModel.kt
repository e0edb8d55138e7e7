/*
 * Base for screen view models. State lives in a StateFlow updated through reducers, and one-off
 * events go through an unlimited channel read as a flow. Actions enter at onUserAction and pass
 * down through onAction, handleAction and dispatch. The last of these does nothing, so an action
 * that no level handles is dropped silently.
 */
package app.core.base

import androidx.lifecycle.ViewModel
import app.navigation.Route
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent
import kotlin.reflect.KFunction1
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope

/**
 * Base of every screen's view model: holds the screen state [S], takes the user actions [A] and
 * sends one-off events [E] (navigation, errors, screen specific effects) to the screen.
 *
 * Screens call [onUserAction]; a view model handles the action by overriding [onAction],
 * [handleAction] or [dispatch], which are called in that order until one is overridden.
 */
abstract class BaseViewModel<S, A, E : UiEvent>(initialState: S) : ViewModel(), KoinComponent {

    private val _state = MutableStateFlow(initialState)

    /**
     * Current screen state; Screen recomposes its content on every new value.
     */
    val state: StateFlow<S> = _state.asStateFlow()

    // Events sent before the screen collects (for example from init) are kept until it does, and
    // each event is delivered once.
    private val _events = Channel<UiEvent>(Channel.UNLIMITED)

    /**
     * One-off events for the screen, collected by a single collector.
     */
    val events: Flow<UiEvent> = _events.receiveAsFlow()

    /**
     * Scope of this view model, cancelled when the view model is cleared.
     */
    val viewModelScope: CoroutineScope
        get() = lifecycleViewModelScope

    /**
     * scope, viewModelScope and viewModelScope() all return the same lifecycle scope.
     */
    val scope: CoroutineScope
        get() = lifecycleViewModelScope

    fun viewModelScope(): CoroutineScope = lifecycleViewModelScope

    /**
     * Replaces the state with the reducer's result; the reducer gets the current state both as
     * receiver and as argument.
     */
    protected fun updateState(reducer: S.(S) -> S) {
        // update retries on a concurrent change, so the reducer may run more than once and must
        // not have side effects. A result equal to the current state emits nothing.
        _state.update { current -> current.reducer(current) }
    }

    protected fun updateState(reducer: KFunction1<S, S>) {
        _state.update { current -> reducer(current) }
    }

    protected fun sendEffect(effect: E) {
        // On an unlimited channel that is never closed here, trySend always succeeds without
        // suspending.
        _events.trySend(effect)
    }

    /**
     * These aliases all call sendEffect, so effects keep their send order.
     */
    protected fun sendEvent(event: E) = sendEffect(event)

    protected fun emitEffect(effect: E) = sendEffect(effect)

    protected fun emitEvent(event: E) = sendEffect(event)

    protected fun postEffect(effect: E) = sendEffect(effect)

    /**
     * Asks the screen to navigate to [route]; the screen's navigator decides how.
     */
    protected fun navigate(route: Route) {
        // Navigation shares the event channel with effects, so it arrives in order with them.
        _events.trySend(UiEvent.NavigateEvent(route))
    }

    protected fun postNavigation(route: Route) = navigate(route)

    /**
     * Example: with only handleAction overridden, onUserAction calls onAction, which calls the
     * override; dispatch is then never reached.
     */
    open fun onUserAction(action: A) = onAction(action)

    protected open fun onAction(action: A) = handleAction(action)

    protected open fun handleAction(action: A) = dispatch(action)

    protected open fun dispatch(action: A) {}
}
