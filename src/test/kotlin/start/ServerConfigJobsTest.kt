/*
 * Opens the start screen's hidden server settings, picks another environment and checks the value
 * stored in the app's private preferences.
 */
package start

import android.content.Context
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import org.junit.Test

// The start's hidden server switch (issue [start]). Its view model sends the closing navigation from
// an IO thread; the screen receives it on the main thread, as AppTest runs effects, and the test
// checks what the switch stores.
class ServerConfigJobsTest : AppTest() {

    // J04: three taps on the splash open the server settings; the chosen environment is stored.
    @Test
    fun j04SwitchServerEnvironment() {
        // Each tap hits the first clickable node, the splash screen; three of them open the
        // settings.
        repeat(3) { rule.onAllNodes(hasClickAction())[0].performClick() }
        app.awaitText("Environment")
        // The row that shows the current environment opens the list of choices.
        rule.onNode(hasClickAction() and hasAnyDescendant(hasText("Production"))).performClick()
        app.step("tap Staging")
        app.awaitText("Staging")
        app.step("back")
        val prefs = rule.activity.getSharedPreferences("app", Context.MODE_PRIVATE)
        // Polled, because the setting is written off the main thread.
        eventually("the Staging setting stored") { prefs.getString("server_config", null) == "Staging" }
        // The account module is reloaded for the new server right after the setting is stored; the
        // test (and its Koin) ends only after that.
        app.step("wait 1")
    }
}
