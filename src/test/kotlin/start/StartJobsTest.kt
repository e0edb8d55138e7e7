package start

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

// The start (issue [start]): the splash's version check.
class StartJobsTest : AppTest() {

    // J02: a server whose recommended version is above the app's 1.8.9 asks to update; Later goes on to first use.
    @Test
    fun j02RecommendedUpdateLater() {
        server.state.locked { versionCurrent = "1.9.0" }
        try {
            app.awaitText("New version available", 30_000)
            app.step("tap Later")
            app.awaitText("Get started", 15_000)
        } finally {
            server.state.locked { versionCurrent = "1.8.9" }
        }
    }

    // J03: a server whose minimal version is above 1.8.9 shows the update screen; Update now opens the store page.
    @Test
    fun j03ForcedUpdate() {
        server.state.locked { versionCurrent = "1.9.0"; versionMinimal = "1.9.0" }
        try {
            app.awaitText("Update required", 30_000)
            app.step("tap Update now")
            val intent = shadowOf(rule.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://127.0.0.1:8787/app/update", intent.dataString)
        } finally {
            server.state.locked { versionCurrent = "1.8.9"; versionMinimal = "1.0.0" }
        }
    }
}
