package app.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth.domain.CredentialRepository
import app.common.parseUri
import app.common.randomUuid
import app.core.Environment
import app.core.base.UiEvent
import app.data.api.PatientRepository
import app.data.api.ProviderRepository
import app.data.api.SimpleRepository
import app.data.api.VisitRepository
import app.data.source.CountSource
import app.di2.appPrefsQualifier
import app.migrate.PagePipeline
import app.model.Address
import app.model.Gender
import app.model.Patient
import app.prefs.PrefsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.LocalDate
import navigation.ftu.ApiEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Log-out from the settings overview clears every local store and the stored credentials, then
 * opens the first-time flow.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
class SettingsLogOutTest {

    private val calls = CopyOnWriteArrayList<String>()
    private val patient = Patient(
        randomUuid(), "jane@example.com", "Jane", "Doe", LocalDate(1990, 5, 17), Gender.Female, null,
        "5551234567", Address("1 Main St", "", "12345", "Springfield", "IL", "US"),
    )

    private inline fun <reified T> recording(crossinline answer: (String) -> Any? = { Unit }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            calls += T::class.java.simpleName + "." + method.name
            answer(method.name)
        } as T

    @Before
    fun setUp() {
        Dispatchers.setMain(Dispatchers.Unconfined)
        val credentials = recording<CredentialRepository> { if (it == "hasStoredCredentials") true else Unit }
        val patients = recording<PatientRepository> { if (it == "fetchItem") patient else Unit }
        val providers = recording<ProviderRepository>()
        val simple = recording<SimpleRepository>()
        val visits = recording<VisitRepository>()
        startKoin {
            modules(module {
                single<Context> { ApplicationProvider.getApplicationContext() }
                single(appPrefsQualifier()) { PrefsStore(get(), "app") }
                single { Environment(parseUri("https://127.0.0.1:8787/")!!, "app", "1.2.3", 1) }
                single { credentials }
                single { patients }
                single { providers }
                single { simple }
                single { visits }
                factory { PagePipeline() }
                factory { CountSource() }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        Dispatchers.resetMain()
    }

    @Test
    fun logOutClearsLocalDataAndOpensTheFirstTimeFlow() = runBlocking {
        val viewModel = SettingsViewModel()
        withTimeout(5_000) { viewModel.state.first { it.fullName == "Jane Doe" } }
        viewModel.onUserAction(SettingsAction.LogOut)
        val event = withTimeout(5_000) { viewModel.events.first() }
        assertEquals(ApiEnvironment.startRoute, (event as UiEvent.NavigateEvent).route)
        assertTrue(
            calls.containsAll(
                listOf(
                    "ProviderRepository.clearLocal", "SimpleRepository.syncLocal", "PatientRepository.syncLocal",
                    "VisitRepository.publish", "CredentialRepository.clear",
                )
            )
        )
    }
}
