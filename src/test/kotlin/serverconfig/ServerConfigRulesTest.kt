/*
 * Checks that the server config view model, left with Back before any change, emits a navigation
 * event to a NavRoute and stores no server_config key. Koin is started around each test with a
 * single real PrefsStore under the app prefs qualifier, so code that resolves that qualifier gets
 * the same store the test inspects afterwards. Main is swapped for an unconfined dispatcher so
 * that work the view model launches on Main runs at once on the calling thread.
 */
package serverconfig

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.base.UiEvent
import app.di2.appPrefsQualifier
import app.navigation.Route
import app.prefs.PrefsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The hidden server config screen stores nothing when the selection did not change (j04 stores a
 * changed one).
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
class ServerConfigRulesTest {

    /**
     * The store is named "app" and backed by Robolectric's application context, which is fresh for
     * each test.
     */
    private val prefs = PrefsStore(ApplicationProvider.getApplicationContext(), "app")

    @Before
    fun setUp() {
        Dispatchers.setMain(Dispatchers.Unconfined)
        // Koin must be started before the view model is constructed, because it is created with no
        // arguments.
        startKoin {
            modules(module {
                single(appPrefsQualifier()) { prefs }
            })
        }
    }

    @After
    fun tearDown() {
        // Koin's global context is stopped so the next test's startKoin can start it again instead
        // of finding it already started.
        stopKoin()
        Dispatchers.resetMain()
    }

    @Test
    fun leavingWithoutAChangeWritesNothing() = runBlocking {
        val viewModel = ServerConfigViewModel()
        viewModel.onUserAction(ConfigAction.Back)
        // The timeout turns a missing event into a failure instead of a hang, and the cast fails
        // if the first event is not a navigation.
        val route = withTimeout(5_000) { (viewModel.events.first() as UiEvent.NavigateEvent).route }

        assertTrue(route is Route.NavRoute)
        assertFalse(prefs.containsKey("server_config"))
    }
}
