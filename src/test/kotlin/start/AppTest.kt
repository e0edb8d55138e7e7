/*
 * Base class for the end-to-end tests: each test gets MainActivity from the compose rule and a
 * harness over it, and the companion starts one stub server per test class on port 8787, retrying
 * while the port is busy. Before each test the device loses its biometrics, and after it Koin is
 * stopped and the crash logger is removed, so the next test's fresh Application can set both up
 * again. The helpers build on the harness's step and awaitText: signing in is a fixed sequence of
 * them, and the waits poll with short harness steps until a real-time deadline passes.
 */
package start

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.telemetry.CrashAndAnalyticsLogger
import com.renletro.core.log.Log
import com.renletro.core.ui.ProxyActivity
import com.renletro.dreemhealth.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import stubserver.StubServer

/**
 * The app as Android starts it (the manifest's Application, then MainActivity) against the stub
 * server on the port that the app's server setting names; the job tests and the start command
 * extend it and drive the app through [app]. The screens' effects run on the main thread as on a
 * device (the v2 rule's test dispatcher), while the harness moves its clock on with real time.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = com.renletro.dreemhealth.Application::class)
abstract class AppTest {
    /**
     * The rule launches MainActivity before each test and closes it afterwards, so every test
     * starts from the first screen.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The harness is created on first access, so each test instance wraps its own rule.
     */
    val app by lazy { StartHarness(rule) }

    /** Launch, get started and log in as Jane, the seed's validated patient; home shows its tabs (or [shows]). */
    fun signInAsJane(shows: String = "Overview") {
        // The first screen gets a longer wait than later ones because the app is still starting.
        app.awaitText("Get started", 30_000)
        app.step("tap Get started")
        app.awaitText("Enter your e-mail address")
        // Jane's address goes into the field that the harness finds by the example address it
        // shows.
        app.step("type name@example.com jane.doe@example.com")
        app.step("tap Next")
        app.awaitText("Forgot your password?")
        // The password field carries no one-word label, so it is typed through the Password
        // semantics instead of a harness step.
        typePassword("Sunrise#2024")
        app.step("tap Log in")
        // Home loads its data from the stub server, hence the second long wait.
        app.awaitText(shows, 30_000)
    }

    /** Types into the masked field [index] (the harness finds fields by one-word labels; these show none). */
    fun typePassword(text: String, index: Int = 0) {
        // Only nodes that accept text and are marked as passwords match, so index 0 is the first
        // masked field on screen; an index past the last one fails the test.
        rule.onAllNodes(hasSetTextAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.Password))[index]
            .performTextReplacement(text)
        // Waiting for idle lets recomposition from the new text settle before the next step reads
        // the screen.
        rule.waitForIdle()
    }

    /** Waits, in real time, until [done] holds (the app works on other threads). */
    fun eventually(what: String, timeoutMillis: Long = 15_000, done: () -> Boolean) {
        // The deadline is fixed once on the wall clock; a 15 000 ms timeout gives up 15 s after
        // the first check.
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            // On failure the message lists every text on screen, joined by " | ", to show where
            // the app stopped.
            check(System.currentTimeMillis() < end) { "$what did not happen; the screen shows ${app.texts().joinToString(" | ")}" }
            // Each pass waits through the harness rather than sleeping, so the app's main-thread
            // work runs in between.
            app.step("wait 0.2")
        }
    }

    /** The next activity the app started (a browser, the mail app, a chooser), from the activity or the application. */
    fun startedIntent(): Intent? =
        shadowOf(rule.activity).nextStartedActivity ?: shadowOf(rule.activity.application).nextStartedActivity

    /** The app's next started activity opens [url] in the browser. */
    fun assertOpenedInBrowser(url: String) {
        // The !! fails the test when the app started nothing.
        val page = startedIntent()!!
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(url, page.dataString)
    }

    /** The app asks the system (biometric prompt, permissions) from ProxyActivity: start the one it launched. */
    fun startProxyActivity(): ProxyActivity {
        var proxy: Intent? = null
        eventually("ProxyActivity started") {
            // Intents for other activities are taken off the queue here and dropped; polling stops
            // at the first one that names ProxyActivity.
            proxy = shadowOf(rule.activity.application).nextStartedActivity
                ?.takeIf { it.component?.className == ProxyActivity::class.java.name }
            proxy != null
        }
        // setup() takes the new activity through create, start and resume with the app's own
        // intent, as the system would.
        return Robolectric.buildActivity(ProxyActivity::class.java, proxy).setup().get()
    }

    /** The document picker's side: the picked file's name and type (its bytes are registered with the resolver). */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        /**
         * The type is guessed from the last path segment's file name, so "lab-results.pdf" maps by
         * its extension; names with no known extension fall back to application/pdf.
         */
        override fun getType(uri: Uri) = java.net.URLConnection.guessContentTypeFromName(uri.lastPathSegment) ?: "application/pdf"
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any?>(uri.lastPathSegment, 20)) }
        /**
         * The picker side only reads; insert, delete and update change nothing.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    // Robolectric's phone has biometrics; this one has none until a test (or the start's `biometrics enrolled`) gives it some.
    @Before fun noBiometrics() =
        Shadow.extract<ShadowBiometricManager>(rule.activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)

    // Robolectric makes a new Application for every test; its onCreate starts Koin again, and its
    // analytics tracker adds the crash logger again only when the process-wide log has none.
    @After fun stopApp() {
        // Stopping Koin lets the next test's Application start it again.
        stopKoin()
        // Removing the crash logger makes the next Application's tracker find none and add its
        // own.
        Log.loggers.removeAll { it is CrashAndAnalyticsLogger }
    }

    companion object {
        /**
         * The server is set before any test of the class runs and is shared by all of them; tests
         * reach its state through server.state.locked.
         */
        lateinit var server: StubServer

        // Another test run on this machine may hold the port for a while: wait for it.
        @JvmStatic @BeforeClass fun startServer() {
            // The chat client of an earlier test class inserted Conscrypt JVM-wide; its SSLEngine lacks the ALPN the server's TLS needs.
            java.security.Security.removeProvider("Conscrypt")
            // The deadline is 600 000 ms, ten minutes, with a retry every 500 ms.
            val end = System.currentTimeMillis() + 600_000
            while (true) {
                try {
                    server = StubServer().start(8787)
                    return
                } catch (e: java.net.BindException) {
                    // Only a bind failure is retried; once the deadline passes it is rethrown, and
                    // any other failure ends the class setup at once.
                    if (System.currentTimeMillis() > end) throw e
                    Thread.sleep(500)
                }
            }
        }

        /**
         * Stopping the server frees the port for the next test class.
         */
        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }
}
