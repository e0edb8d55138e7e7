/*
 * Starts a small Koin graph by hand, then runs VersionRequirement and MigrationRunner against it.
 * The graph holds a real prefs store, a credential proxy that counts calls, a fixed server version
 * and an Environment with the app version. Each test calls start with the versions it needs, and
 * tearDown stops Koin so the next start begins clean. The migration case also writes the stored
 * build number directly, to steer which case MigrationRunner sees.
 */
package app.migrate

import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth.domain.CredentialRepository
import app.common.parseUri
import app.core.Environment
import app.data.api.SingleRepository
import app.di2.appPrefsQualifier
import app.fixtures.VersionRequirementLevel
import app.model.Version
import app.prefs.PrefsStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import java.lang.reflect.Proxy
import androidx.test.core.app.ApplicationProvider

/**
 * What the start decides: the version requirement and whether stored credentials are migrated.
 */
@RunWith(AndroidJUnit4::class)
class MigrationRulesTest {

    /**
     * JUnit makes a new instance for every test, so the count starts at zero each time.
     */
    private var migrations = 0

    // Counts migrate() and answers every other member with Unit.
    private val credentials = Proxy.newProxyInstance(
        CredentialRepository::class.java.classLoader,
        arrayOf(CredentialRepository::class.java),
    ) { _, method, _ -> if (method.name == "migrate") migrations++; Unit } as CredentialRepository

    private fun start(current: String = "1.0", minimal: String = "1.0", appVersion: String = "1.8.9") {
        startKoin {
            modules(module {
                single(appPrefsQualifier()) { PrefsStore(ApplicationProvider.getApplicationContext(), "app") }
                single { credentials }
                // A factory, so each lookup builds a new repository reporting the versions passed
                // to start.
                factory<SingleRepository> {
                    object : SingleRepository {
                        override suspend fun getVersion() = Version(current = current, minimal = minimal)
                    }
                }
                // The app version given here is what VersionRequirement compares with current and
                // minimal.
                factory { Environment(parseUri("https://localhost/")!!, "App", appVersion, 10809) }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * executeSafely wraps the result, and data holds the level it computed.
     */
    private fun level() = runBlocking { VersionRequirement().executeSafely(Unit).data }

    @Test
    fun versionBelowCurrentOnlyIsRecommendedComparingPartsAsNumbers() {
        start(current = "1.8.10", minimal = "1.8")
        // Parts are compared as numbers: 9 is below 10, so 1.8.9 is under current 1.8.10, where a
        // text comparison would not find it lower. 1.8.9 is above minimal 1.8, so the level is
        // only Recommended.
        assertEquals(VersionRequirementLevel.Recommended, level())
    }

    @Test
    fun missingPartsCountAsZero() {
        start(current = "1.8.9.0", minimal = "1.8", appVersion = "1.8.9")
        assertEquals(VersionRequirementLevel.None, level())
    }

    @Test
    fun credentialsMigrateOnFirstRunAndFromBuilds10500To10799Only() {
        start()
        // Each run passes the running build, and MigrationRunner decides by the build number the
        // previous run left under "build_number".
        fun run(build: Int) = runBlocking { MigrationRunner()(MigrationRunner.BuildNumberParams(build)) }
        run(10809) // nothing stored yet
        assertEquals(1, migrations)
        run(10809) // same build again
        run(10900) // from 10809, outside the range
        assertEquals(1, migrations)
        // The stored build is written by hand: 10799 lies inside the range, so the next run
        // migrates. 10800 lies just past it, so that run does not.
        runBlocking { PrefsStore(ApplicationProvider.getApplicationContext(), "app").putValue("build_number", 10799) }
        run(10809)
        assertEquals(2, migrations)
        runBlocking { PrefsStore(ApplicationProvider.getApplicationContext(), "app").putValue("build_number", 10800) }
        run(10809)
        assertEquals(2, migrations)
    }
}
