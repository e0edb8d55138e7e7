/*
 * Checks telemetry by reading the analytics client's on-disk queue rather than network traffic:
 * each test walks the app to a screen, then polls the queued event files until the expected one
 * appears.
 */
package start

import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

// Analytics and crash reporting (issue [ui-kit], N02, N03); with no service reachable, the analytics
// client keeps its events queued on disk.
class TelemetryJobsTest : AppTest() {
    /**
     * Reads every file under the queue directory, at any depth, as text; each call rereads the
     * disk, so it also sees events queued since the last call.
     */
    private fun events() = File(rule.activity.cacheDir, "posthog-disk-queue").walk().filter { it.isFile }.map { it.readText() }.toList()

    private fun awaitEvent(done: (String) -> Boolean): List<String> {
        // Polls for up to ten seconds; the list is read again after the wait, so the caller checks
        // the whole queue as it stands then.
        eventually("the analytics event queued", 10_000) { events().any(done) }
        return events()
    }

    // N03: the analytics client queues a screen event for each destination.
    @Test
    fun n03ScreensAreTracked() {
        app.awaitText("Get started")
        app.step("tap Get started")
        app.awaitText("Enter your e-mail address")
        val events = awaitEvent { "auth/check-account" in it }
        assertTrue(events.toString(), events.any { "\$screen" in it && "intro" in it })
        assertTrue(events.toString(), events.any { "\$screen" in it && "auth/check-account" in it })
    }

    // N02: an error the app logs goes to crash reporting, and with its code to analytics (Sentry itself is
    // off here: the app's DSN is a placeholder).
    @Test
    fun n02LoggedErrorsAreReported() {
        app.awaitText("Get started")
        app.step("tap Get started")
        app.step("type name@example.com jane.doe@example.com")
        app.step("tap Next")
        app.awaitText("Forgot your password?")
        typePassword("Sunset#2024")
        app.step("tap Log in")
        app.awaitText("Wrong e-mail or password")
        val events = awaitEvent { "\"error\"" in it && "\"code\"" in it }
        assertTrue(events.toString(), events.any { "\"error\"" in it && "\"code\"" in it })
    }
}
