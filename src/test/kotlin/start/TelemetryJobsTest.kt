package start

import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

// Analytics (issue [ui-kit], N03): every screen the navigator opens is captured as a screen view.
class TelemetryJobsTest : AppTest() {

    // N03: the analytics client queues a screen event for each destination; with no service reachable it stays on disk.
    @Test
    fun n03ScreensAreTracked() {
        app.awaitText("Get started")
        app.step("tap Get started")
        app.awaitText("Enter your e-mail address")
        val queue = File(rule.activity.cacheDir, "posthog-disk-queue")
        val end = System.currentTimeMillis() + 10_000
        fun events() = queue.walk().filter { it.isFile }.map { it.readText() }.toList()
        while (events().none { "auth/check-account" in it } && System.currentTimeMillis() < end) app.step("wait 0.2")
        val events = events()
        assertTrue(events.toString(), events.any { "\$screen" in it && "intro" in it })
        assertTrue(events.toString(), events.any { "\$screen" in it && "auth/check-account" in it })
    }
}
