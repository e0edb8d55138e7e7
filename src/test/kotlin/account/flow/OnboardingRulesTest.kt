package account.flow

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth.di.AuthDi
import app.auth.model.AuthCredential
import app.common.parseUri
import app.core.Environment
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.di2.appPrefsQualifier
import app.di2.withScope
import app.healthcare.di.HealthcareModule
import app.migrate.TokenVerifyUseCase
import app.migrate.VersionRequirement
import app.navigation.Route
import app.prefs.PrefsStore
import app.telemetry.AnalyticsTracker
import config.ServerConfigs
import io.ktor.client.plugins.logging.LogLevel
import kotlinx.coroutines.Dispatchers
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import stubserver.StubServer
import usecase.ContentUseCase
import usecase.SessionUseCase

/**
 * What the first-use flow decides: where the e-mail check leads, when the activation password can
 * be submitted, and when the verification poll moves on; against the stub server.
 */
@RunWith(AndroidJUnit4::class)
class OnboardingRulesTest {

    private lateinit var koin: Koin
    // A fresh server per test: a test that activates or confirms an account must not change what
    // the next one sees.
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start(8787)
        Dispatchers.setMain(Dispatchers.Unconfined)
        koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(module { }.withScope(AuthDi.scope()))
            modules(HealthcareModule.getModules())
            modules(module {
                single(appPrefsQualifier()) { PrefsStore(get(), "app") }
                factory {
                    val host = runBlocking { ServerConfigs.getServerConfig(get(appPrefsQualifier())).host }
                    Environment(parseUri("https://$host/")!!, "App", "1.8.5", 10805)
                }
                factory(AuthDi.getQualifier()) { LogLevel.NONE }
                factory(HealthcareModule.defaultLogLevelQualifier) { LogLevel.NONE }
                factory { VersionRequirement() }
                factory { SessionUseCase() }
                factory { TokenVerifyUseCase() }
                single { AnalyticsTracker(null, null) }
            })
        }.koin
    }

    @After
    fun tearDown() {
        stopKoin()
        Dispatchers.resetMain()
        server.stop()
    }

    private fun BaseViewModel<*, *, *>.nextRoute(timeoutMs: Long = 10_000): Route = runBlocking {
        withTimeout(timeoutMs) { events.first { it is UiEvent.NavigateEvent } as UiEvent.NavigateEvent }.route
    }

    private fun checkEmail(email: String): Route {
        val viewModel = EmailEntryViewModel()
        viewModel.onUserAction(CheckAccountUserAction.EnterEmail(email))
        viewModel.onUserAction(CheckAccountUserAction.Next)
        return viewModel.nextRoute()
    }

    @Test
    fun emailCheckLeadsToLoginActivationOrNotFound() {
        val login = checkEmail("jane.doe@example.com")
        assertTrue(login.path.endsWith("auth/login"))
        assertEquals("jane.doe@example.com", login.arguments["email"])

        val activate = checkEmail("sam.new@example.org")
        assertTrue(activate.path.endsWith("auth/activate-account"))
        assertEquals("sam.new@example.org", activate.arguments["email"])

        assertTrue(checkEmail("nobody@example.net").path.endsWith("auth/account-not-found"))
    }

    @Test
    fun activationCanBeSubmittedOnlyWithAStrongMatchingPassword() {
        val viewModel = PasswordSetupViewModel("sam.new@example.org")
        fun enter(p1: String, p2: String): Boolean {
            viewModel.onUserAction(PasswordAction.EnterPassword(p1, p2))
            return viewModel.state.value.canGoNext
        }
        // No upper case letter: Average, not Strong
        assertFalse(enter("sunrise#2024", "sunrise#2024"))
        assertFalse(enter("Sunrise#2024", "Sunrise#2025"))
        assertTrue(enter("Sunrise#2024", "Sunrise#2024"))
    }

    @Test
    fun verificationPollMovesOnOnlyOnceTheServerReportsTheAccountConfirmed() {
        val credential = AuthCredential.EmailPassword("sam.new@example.org", "Sunrise#2024")
        // Activation stores the credential the verification screen polls with.
        runBlocking { assertTrue(koin.get<ContentUseCase>().executeSafely(credential).isReady) }
        // The e-mail link has not been followed yet.
        server.state.locked { patientByEmail(credential.email)!!.validated = false }

        val viewModel = EmailVerificationViewModel()
        viewModel.onUserAction(VerifyAccountUserAction.StartVerification)
        assertNull(runBlocking { withTimeoutOrNull(5_000) { viewModel.events.first() } })

        server.state.locked { patientByEmail(credential.email)!!.validated = true }
        assertTrue(viewModel.nextRoute().path.endsWith("auth/account-activated"))
    }
}
