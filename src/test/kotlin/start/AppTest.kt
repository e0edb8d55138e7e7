package start

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renletro.dreemhealth.ui.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/**
 * The app as Android starts it (the manifest's Application, then MainActivity) against the stub
 * server on the port that the app's server setting names; the job tests and the start command
 * extend it and drive the app through [app].
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = com.renletro.dreemhealth.Application::class)
abstract class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    val app by lazy { StartHarness(rule) }

    // Robolectric makes a new Application for every test; its onCreate starts Koin again.
    @After fun stopApp() = stopKoin()

    companion object {
        lateinit var server: StubServer

        // Another test run on this machine may hold the port for a while: wait for it.
        @JvmStatic @BeforeClass fun startServer() {
            // The chat client of an earlier test class inserted Conscrypt JVM-wide; its SSLEngine lacks the ALPN the server's TLS needs.
            java.security.Security.removeProvider("Conscrypt")
            val end = System.currentTimeMillis() + 600_000
            while (true) {
                try {
                    server = StubServer().start(8787)
                    return
                } catch (e: java.net.BindException) {
                    if (System.currentTimeMillis() > end) throw e
                    Thread.sleep(500)
                }
            }
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }
}
