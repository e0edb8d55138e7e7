package ui.splash

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth.domain.CredentialRepository
import app.common.parseUri
import app.core.Environment
import app.core.base.UiEvent
import app.data.api.SingleRepository
import app.di2.appPrefsQualifier
import app.migrate.StoredCredentialCheck
import app.migrate.VersionRequirement
import app.model.Version
import app.navigation.Route
import app.prefs.PrefsStore
import app.telemetry.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import java.lang.reflect.Proxy
import ui.update.UpdateRoute

/**
 * What the splash does after its version check: Required opens the update screen, Recommended
 * waits for the dialog's answer, and three taps open the server config instead.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
class SplashRulesTest {

    // Nobody is signed in: every Boolean member answers false, every other member Unit.
    private val signedOut = Proxy.newProxyInstance(
        CredentialRepository::class.java.classLoader,
        arrayOf(CredentialRepository::class.java),
    ) { _, method, _ -> if (method.returnType == Boolean::class.javaPrimitiveType) false else Unit } as CredentialRepository

    private fun start(current: String, minimal: String) {
        Dispatchers.setMain(Dispatchers.Unconfined)
        val context = ApplicationProvider.getApplicationContext<Context>()
        startKoin {
            modules(module {
                single<Context> { context }
                single(appPrefsQualifier()) { PrefsStore(context, "app") }
                single { signedOut }
                single { AnalyticsTracker(null, null) }
                factory<SingleRepository> {
                    object : SingleRepository {
                        override suspend fun getVersion() = Version(current = current, minimal = minimal)
                    }
                }
                factory { Environment(parseUri("https://localhost/")!!, "App", "1.8.9", 10809) }
                factory { VersionRequirement() }
                factory { StoredCredentialCheck() }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        Dispatchers.resetMain()
    }

    private fun UpdateViewModel.nextRoute(): Route? = runBlocking {
        withTimeoutOrNull(5_000) { (events.first() as UiEvent.NavigateEvent).route }
    }

    @Test
    fun belowMinimalOpensTheUpdateScreen() {
        start(current = "2.0", minimal = "1.9")
        assertEquals(UpdateRoute.UpdateApp.path, UpdateViewModel().nextRoute()?.path)
    }

    @Test
    fun belowCurrentShowsTheDialogAndLaterContinuesToOnboarding() {
        start(current = "1.9", minimal = "1.0")
        val viewModel = UpdateViewModel()
        runBlocking { withTimeout(5_000) { viewModel.state.first { it.showUpdateDialog } } }

        viewModel.onUserAction(SplashUserAction.UpdateLater)

        assertFalse(viewModel.state.value.showUpdateDialog)
        assertEquals("ftu", viewModel.nextRoute()?.path)
    }

    @Test
    fun thirdTapOpensTheConfigAndStopsTheCheck() {
        start(current = "2.0", minimal = "1.9")
        val viewModel = UpdateViewModel()

        viewModel.onUserAction(SplashUserAction.MultipleClicks)

        assertEquals(SplashRoute.Config.path, viewModel.nextRoute()?.path)
        // The cancelled check sends no update route after the config route.
        assertNull(runBlocking { withTimeoutOrNull(2_000) { viewModel.events.first() } })
        assertTrue(SplashRoute.Config.path.startsWith(ActivityLifecycleHandler.route))
    }
}
