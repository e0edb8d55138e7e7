/*
 * Drives the running app through its start screens against the test server, waiting for on-screen
 * texts and acting through plain-language steps. The version tests change the shared server state
 * under its lock and put it back in a finally block, so an update prompt never carries over into
 * the tests that run after them. The others read what the start left behind, in shared preferences
 * or on screen.
 */
package start

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

// The start (issue [start]): the splash's version check and its hidden server switch.
class StartJobsTest : AppTest() {

    // J02: a server whose recommended version is above the app's 1.8.9 asks to update; Later goes on to first use.
    @Test
    fun j02RecommendedUpdateLater() {
        // Only the recommended version is raised and the minimal one is left as it is, so the
        // prompt can be dismissed with Later.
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
            assertOpenedInBrowser("https://127.0.0.1:8787/app/update")
        } finally {
            server.state.locked { versionCurrent = "1.8.9"; versionMinimal = "1.0.0" }
        }
    }

    // N01: the start runs the data migration, which stores this build's number (10809) so the next start skips it.
    @Test
    fun n01StartUpStoresTheBuildNumber() {
        app.awaitText("Get started", 30_000)
        val prefs = rule.activity.getSharedPreferences("app", Context.MODE_PRIVATE)
        // Reading through all and toString makes the check hold whether the build number was saved
        // as a string or as a number; a missing key would compare as "null".
        assertEquals("10809", prefs.all["build_number"].toString())
    }

    // N06: a VIEW intent reaching the running app sends it back to its start: the splash routes to first use again.
    @Test
    fun n06ViewIntentRestartsFromTheStart() {
        app.awaitText("Get started", 30_000)
        app.step("tap Get started")
        app.awaitText("Enter your e-mail address")
        app.step("open https://example.org/app")
        app.awaitText("Get started", 30_000)
        assertFalse(app.texts().toString(), app.texts().any { it.contains("Enter your e-mail address") })
    }
}
