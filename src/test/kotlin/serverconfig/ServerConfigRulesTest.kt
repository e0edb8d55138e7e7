package serverconfig

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth.domain.CredentialRepository
import app.core.base.UiEvent
import app.di2.appPrefsQualifier
import app.fixtures.Environment
import app.migrate.StoredCredentialCheck
import app.navigation.Route
import app.prefs.PrefsStore
import config.ServerConfigs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import java.lang.reflect.Proxy

/**
 * The hidden server config screen: leaving it stores a changed environment, and nothing when the
 * selection did not change.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
class ServerConfigRulesTest {

    private val prefs = PrefsStore(ApplicationProvider.getApplicationContext(), "app")

    @Before
    fun setUp() {
        Dispatchers.setMain(Dispatchers.Unconfined)
        // Nobody is signed in, so leaving runs no sign-out.
        val signedOut = Proxy.newProxyInstance(
            CredentialRepository::class.java.classLoader,
            arrayOf(CredentialRepository::class.java),
        ) { _, method, _ -> if (method.returnType == Boolean::class.javaPrimitiveType) false else Unit } as CredentialRepository
        startKoin {
            modules(module {
                single<Context> { ApplicationProvider.getApplicationContext() }
                single(appPrefsQualifier()) { prefs }
                single { signedOut }
                factory { StoredCredentialCheck() }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        Dispatchers.resetMain()
    }

    private fun ServerConfigViewModel.leave(): Route = runBlocking {
        onUserAction(ConfigAction.Back)
        withTimeout(5_000) { (events.first() as UiEvent.NavigateEvent).route }
    }

    @Test
    fun leavingAfterPickingAnotherEnvironmentStoresItAndGoesBack() {
        val viewModel = ServerConfigViewModel()
        assertEquals(Environment.Production, viewModel.state.value.serverConfig)

        viewModel.onUserAction(ConfigAction.SelectServerConfig(Environment.Staging))
        val route = viewModel.leave()

        assertTrue(route is Route.NavRoute && route.path.isEmpty())
        assertEquals(Environment.Staging, runBlocking { ServerConfigs.getServerConfig(prefs) })
        assertEquals(Environment.Staging, ServerConfigViewModel().state.value.serverConfig)
    }

    @Test
    fun leavingWithoutAChangeWritesNothing() {
        val route = ServerConfigViewModel().leave()

        assertTrue(route is Route.NavRoute)
        assertFalse(runBlocking { prefs.containsKey("server_config") })
    }
}
