/*
 * Uses a small counter view model to show how BaseViewModel routes onUserAction to handleAction,
 * applies state updates and queues one-off events. Effects and navigation share the events flow,
 * so a collector sees them in the order they were sent.
 */
package app.core.base

import app.navigation.Route
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class BaseViewModelTest {

    private data class CounterState(val count: Int = 0) : ViewState

    private data class Shown(val text: String) : UiEvent

    private class CounterViewModel : BaseViewModel<CounterState, Int, UiEvent>(CounterState()) {
        override fun handleAction(action: Int) {
            // Every action adds its value to the count. Negative values also send an effect, and
            // zero requests navigation.
            updateState { it.copy(count = count + action) }
            if (action < 0) sendEffect(Shown("negative"))
            if (action == 0) navigate(Route.MailRoute())
        }

        /**
         * updateState takes any state-to-state function, here a method reference.
         */
        fun reset() = updateState(::resetState)

        private fun resetState(state: CounterState) = state.copy(count = 0)
    }

    @Test
    fun actionsReachTheOverriddenHandlerAndUpdateState() {
        val viewModel = CounterViewModel()
        viewModel.onUserAction(2)
        viewModel.onUserAction(3)
        assertEquals(5, viewModel.state.value.count)
        viewModel.reset()
        assertEquals(0, viewModel.state.value.count)
    }

    @Test
    fun eventsSentBeforeCollectionAreDeliveredOnceInOrder() = runBlocking {
        val viewModel = CounterViewModel()
        viewModel.onUserAction(-1)
        viewModel.onUserAction(0)

        // take(2) ends collection after two events. Both were sent before collection started, so
        // they must have been held until read.
        val events = viewModel.events.take(2).toList()

        assertEquals(Shown("negative"), events[0])
        // Navigation arrives as a NavigateEvent whose route path is "mail".
        assertEquals("mail", (events[1] as UiEvent.NavigateEvent).route.path)
    }
}
