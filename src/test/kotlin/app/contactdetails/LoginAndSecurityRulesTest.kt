package app.contactdetails

import app.data.api.VisitRepository
import app.data.source.ForceRefreshSource
import app.data.source.ReplaceSource
import app.model.Settings
import app.telemetry.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The biometric switch of Login & security: leaving the screen saves a changed preference, and
 * nothing when it was not changed.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class LoginAndSecurityRulesTest {

    private val saved = CopyOnWriteArrayList<Settings.Security2>()

    @Before
    fun setUp() {
        Dispatchers.setMain(Dispatchers.Unconfined)
        val stored = Settings(Settings.Security2(true), Settings.Tutorial(false, false))
        val repository = Proxy.newProxyInstance(
            VisitRepository::class.java.classLoader,
            arrayOf(VisitRepository::class.java),
        ) { _, method, args ->
            when (method.name) {
                "refresh" -> stored
                "saveSecurity" -> (args[0] as Settings.Security2).also { saved += it }
                "updateTutorial" -> args[0]
                else -> Unit
            }
        } as VisitRepository
        startKoin {
            modules(module {
                single { repository }
                factory { ForceRefreshSource() }
                factory { ReplaceSource() }
                single { AnalyticsTracker(null, null) }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        Dispatchers.resetMain()
    }

    private fun loaded(): LoginAndSecurityViewModel = LoginAndSecurityViewModel().also { viewModel ->
        runBlocking { withTimeout(5_000) { viewModel.state.first { it.biometricEnabled } } }
    }

    @Test
    fun turningBiometricsOffIsSavedOnLeaving() {
        val viewModel = loaded()
        viewModel.onUserAction(LoginAndSecurityUserAction.ToggleBiometricId)
        viewModel.onUserAction(LoginAndSecurityUserAction.Back)
        val deadline = System.currentTimeMillis() + 5_000
        while (saved.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(listOf(Settings.Security2(false)), saved.toList())
    }

    @Test
    fun leavingWithoutAChangeSavesNothing() {
        val viewModel = loaded()
        viewModel.onUserAction(LoginAndSecurityUserAction.ToggleBiometricId)
        viewModel.onUserAction(LoginAndSecurityUserAction.ToggleBiometricId)
        viewModel.onUserAction(LoginAndSecurityUserAction.Back)
        Thread.sleep(300)
        assertTrue(saved.isEmpty())
    }
}
