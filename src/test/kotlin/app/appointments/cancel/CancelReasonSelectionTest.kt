/*
 * Tests CancelReasonViewModel against a Koin module whose repository can only list reasons. Main
 * is swapped for an unconfined test dispatcher so the view model's work runs at once. Each test
 * waits until loading ends, then drives the view model through onUserAction. It checks the
 * selection in state, or the navigation event on events.
 */
package app.appointments.cancel

import app.common.randomUuid
import app.core.base.UiEvent
import app.data.api.ProviderRepository
import app.data.source.ResetHandler
import java.lang.reflect.Proxy
import app.model.Appointment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The reason screen: a reason is picked by its code, picking it again clears it, and going on
 * carries the picked code to the confirmation step.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class CancelReasonSelectionTest {

    /**
     * Two reasons, each with a code, a label and an empty third field. Selection goes by the code.
     */
    private val reasons = listOf(
        Appointment.CancellationReason("sick", "Feeling unwell", ""),
        Appointment.CancellationReason("busy", "Schedule conflict", ""),
    )

    @Before
    fun setUp() {
        // Coroutines the view model launches on Main run at once on the test thread.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        // The view model is built with only an id, so what else it needs comes from this module.
        startKoin {
            modules(module {
                factory { ResetHandler() }
                // The repository answers only the reasons call, as the clinic server would.
                single<ProviderRepository> {
                    // A dynamic proxy: fetchAll returns the two reasons and any other method
                    // throws. The test therefore fails if the view model calls anything else.
                    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ProviderRepository::class.java)) { _, method, _ ->
                        if (method.name == "fetchAll") reasons else throw UnsupportedOperationException(method.name)
                    } as ProviderRepository
                }
            })
        }
    }

    @After
    fun tearDown() {
        // Stopping Koin lets the next test's startKoin run, since Koin refuses a second start.
        stopKoin()
        Dispatchers.resetMain()
    }

    @Test
    fun `picking a reason selects it, picking it again clears it, an unknown code clears it`() = runBlocking {
        val viewModel = CancelReasonViewModel(randomUuid())
        // Waits at most 5 s for the reasons to load before any action.
        withTimeout(5_000) { viewModel.state.first { !it.isLoading } }

        // Traced: "busy" selects it, "busy" again clears it, "sick" selects it, and the unknown
        // "other" then clears the selection.
        viewModel.onUserAction(CancelAppointmentAction.SelectCancellationReason("busy"))
        assertEquals("busy", viewModel.state.value.selectedReason?.code)
        viewModel.onUserAction(CancelAppointmentAction.SelectCancellationReason("busy"))
        assertNull(viewModel.state.value.selectedReason)
        viewModel.onUserAction(CancelAppointmentAction.SelectCancellationReason("sick"))
        viewModel.onUserAction(CancelAppointmentAction.SelectCancellationReason("other"))
        assertNull(viewModel.state.value.selectedReason)
    }

    @Test
    fun `going on carries the picked code to the confirmation route`() = runBlocking {
        val id = randomUuid()
        val viewModel = CancelReasonViewModel(id)
        withTimeout(5_000) { viewModel.state.first { !it.isLoading } }

        viewModel.onUserAction(CancelAppointmentAction.SelectCancellationReason("sick"))
        viewModel.onUserAction(CancelAppointmentAction.Next)
        // Takes the first event the view model emits after Next, waiting at most 5 s.
        val event = withTimeout(5_000) { viewModel.events.first() }
        assertTrue(event is UiEvent.NavigateEvent)
        val route = (event as UiEvent.NavigateEvent).route
        // The route is the graph's route with "/validation" added. Its arguments carry the
        // appointment id as text and the chosen code.
        assertEquals("${CancelAppointmentGraph.route}/validation", route.path)
        assertEquals(mapOf("appointmentId" to id.toString(), "cancellationReasonCode" to "sick"), route.arguments)
    }
}
