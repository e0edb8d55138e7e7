/*
 * Starts the app's real Koin graph against a stub server, then checks that a clinic call made
 * through the auth scope first refreshes an expired access token. The server is shared by the
 * whole class, while Koin is started and stopped around each test. The token lifetime on the
 * server is shared state as well, which is why the test restores it.
 */
package app.healthcare.di

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth.di.createAuthScope
import app.auth.domain.CredentialRepository
import app.auth.model.AuthCredential
import app.di2.startKoin
import app.patient.PatientFetcher
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.stopKoin
import start.AppTest

/**
 * The clinic modules as the app joins them (app.di2's startKoin), against the stub server on the
 * port that the app's server setting names.
 */
@RunWith(AndroidJUnit4::class)
class HealthcareModuleTest : KoinComponent {

    @Before
    fun setUp() {
        // Paired with stopKoin in tearDown, so each test gets a newly built graph.
        startKoin(ApplicationProvider.getApplicationContext(), "1.8.9", 10809, false, null)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    companion object {
        // One server for the class, on the port that the app's server setting names, started as
        // the job tests start it (waiting for the port while another run holds it).
        @JvmStatic @BeforeClass fun startServer() = AppTest.startServer()

        @JvmStatic @AfterClass fun stopServer() = AppTest.stopServer()
    }

    @Test
    fun expiredAccessTokenIsRefreshedBeforeAClinicCall() = runBlocking {
        val credentials = get<CredentialRepository>()
        // The server hands out an access token that has already expired.
        val ttl = AppTest.server.state.accessTokenTtl
        // A negative lifetime makes each issued token expire one minute before it was issued.
        AppTest.server.state.accessTokenTtl = Duration.ofMinutes(-1)
        val expired = try {
            credentials.saveCredentials(AuthCredential.EmailPassword("jane.doe@example.com", "Sunrise#2024"))
            credentials.getValidSession()!!
        } finally {
            AppTest.server.state.accessTokenTtl = ttl
        }
        // Precondition: the saved session really holds an expired token.
        assertTrue(expired.accessToken.isExpired())

        // The auth scope is created with this test as its KoinComponent, and PatientFetcher is
        // resolved inside that scope.
        val session = createAuthScope(this@HealthcareModuleTest)
        // The server refuses an expired token, so the call passes only with a refreshed one.
        val patient = session.get<PatientFetcher>().getPatient()

        // The patient id equals the user id of the expired session, so the refresh kept the same
        // user.
        assertEquals(expired.userId, patient.id)
        // The refreshed token was stored, so a later session read is no longer expired.
        assertFalse(credentials.getValidSession()!!.accessToken.isExpired())
    }
}
