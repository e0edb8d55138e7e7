package app.healthcare.di

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth.di.AuthDi
import app.auth.di.createAuthScope
import app.auth.domain.CredentialRepository
import app.auth.model.AuthCredential
import app.common.parseUri
import app.core.Environment
import app.data.api.PatientRepository
import app.data.api.VisitRepository
import app.data.source.ForceRefreshSource
import app.data.source.ImportHandler
import app.data.source.ReasonedRequestHandler
import app.data.source.SummaryHandler
import app.di2.appPrefsQualifier
import app.di2.withScope
import app.fixtures.VersionRequirementLevel
import app.migrate.VersionRequirement
import app.patient.PatientFetcher
import app.prefs.PrefsStore
import config.ServerConfigs
import io.ktor.client.plugins.logging.LogLevel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import stubserver.StubServer
import usecase.ClearUseCase
import usecase.ContentUseCase
import usecase.EmailUseCase

/**
 * The clinic modules joined as app.di2 joins them (the auth scope, then HealthcareModule), against
 * the stub server on the port that the app's server setting names.
 */
@RunWith(AndroidJUnit4::class)
class HealthcareModuleTest {

    private lateinit var koin: Koin

    @Before
    fun setUp() {
        server.state.accessTokenTtl = Duration.ofMinutes(60)
        koin = startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(module { }.withScope(AuthDi.scope()))
            modules(HealthcareModule.getModules())
            modules(module {
                single(appPrefsQualifier()) { PrefsStore(get(), "app") }
                // As app.di2 builds it: the host of the stored server setting.
                factory {
                    val host = runBlocking { ServerConfigs.getServerConfig(get(appPrefsQualifier())).host }
                    Environment(parseUri("https://$host/")!!, "App", "1.8.5", 10805)
                }
                factory(AuthDi.getQualifier()) { LogLevel.NONE }
                factory(HealthcareModule.defaultLogLevelQualifier) { LogLevel.NONE }
                factory { VersionRequirement() }
            })
        }.koin
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    companion object {
        // One server for the class: the port is the one that the app's server setting names.
        private val lazyServer = lazy { StubServer().start(8787) }
        private val server by lazyServer

        @JvmStatic
        @AfterClass
        fun stopServer() {
            if (lazyServer.isInitialized()) server.stop()
        }
    }

    @Test
    fun tasksResolveAndRepositoriesOfTheUserNeedASession() {
        assertNotNull(koin.get<ImportHandler>())
        assertNotNull(koin.get<ForceRefreshSource>())
        assertNotNull(koin.get<ReasonedRequestHandler>())
        assertNotNull(koin.get<SummaryHandler>())
        assertNotNull(koin.get<ClearUseCase>())
        assertNotNull(koin.get<ContentUseCase>())
        assertNotNull(koin.get<EmailUseCase>())
        // The version check needs nobody signed in: 1.8.5 lies below the server's current 1.8.9.
        assertEquals(
            VersionRequirementLevel.Recommended,
            runBlocking { koin.get<VersionRequirement>().executeSafely(Unit).data },
        )
        assertTrue(runCatching { koin.get<PatientRepository>() }.isFailure)
        assertTrue(runCatching { koin.get<VisitRepository>() }.isFailure)
    }

    @Test
    fun expiredAccessTokenIsRefreshedBeforeAClinicCall() = runBlocking {
        val credentials = koin.get<CredentialRepository>()
        // The server hands out an access token that has already expired.
        server.state.accessTokenTtl = Duration.ofMinutes(-1)
        credentials.saveCredentials(AuthCredential.EmailPassword("jane.doe@example.com", "Sunrise#2024"))
        val expired = credentials.getValidSession()!!
        assertTrue(expired.accessToken.isExpired())
        server.state.accessTokenTtl = Duration.ofMinutes(60)

        val session = createAuthScope(object : KoinComponent {})
        // The server refuses an expired token, so the call passes only with a refreshed one.
        val patient = session.get<PatientFetcher>().getPatient()

        assertEquals(expired.userId, patient.id)
        assertFalse(credentials.getValidSession()!!.accessToken.isExpired())
    }
}
