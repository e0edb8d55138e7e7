/*
 * Signs in and works through the profile and settings screens, checking both what they show and
 * what the stub server holds afterwards. Every screen is reached through openProfile and then
 * openSettings, which must run in that order. Tests that change the seeded patient's profile,
 * preferences or existence restore them in finally, and jane() and biometric() read the server's
 * state under its lock.
 */
package start

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity

// Settings and account (issue [settings]): the settings overview opens from the profile tab's "Log out" row.
class SettingsJobsTest : AppTest() {

    /** Launch, sign in as Jane and open the profile tab. */
    private fun openProfile() {
        // Signing in lands on home; the profile tab opens from there.
        signInAsJane()
        app.step("tap Profile")
        // The profile's field label shows only once the profile has loaded.
        app.awaitText("DATE OF BIRTH")
    }

    /** The settings overview, from the profile tab's "Log out" row. */
    private fun openSettings() {
        openProfile()
        // The profile's Log out row opens the settings overview, not the log-out dialog.
        app.step("tap Log out")
        // The version line marks the overview as loaded.
        app.awaitText("App version")
    }

    // J37: the overview shows the patient's name and e-mail, and the app's version; production shows no server row.
    @Test
    fun j37SettingsOverview() {
        openSettings()
        // awaitText returns the texts it found, so the other checks need no second read.
        val shown = app.awaitText("Jane Doe")
        // The address is matched as a part of a text, since it may share a line with other words.
        assertTrue(shown.toString(), shown.any { it.contains("jane.doe@example.com") })
        // The version must appear as a whole text of its own.
        assertTrue(shown.toString(), "1.8.9" in shown)
        // No text may be exactly Server in production.
        assertFalse(shown.toString(), "Server" in shown)
    }

    // J38: log out from the bar, confirm in the dialog; the app is back at first use.
    @Test
    fun j38LogOut() {
        openSettings()
        app.step("tap Log out")
        app.awaitText("Are you sure you want to log out?")
        // Takes the first clickable Log out node to confirm the dialog.
        rule.onAllNodes(hasText("Log out") and hasClickAction())[0].performClick()
        // Returning to first use can take a while after the session is cleared.
        app.awaitText("Get started", 15_000)
    }

    // J40: a new phone number is saved on the server and the screen closes back to the overview.
    @Test
    fun j40EditContactDetails() {
        try {
            openSettings()
            app.step("tap Contact details")
            // The current phone number shows once the form has loaded from the server.
            app.awaitText("+15550100123")
            // The field is found by its current number and replaced with the new one.
            app.step("type +15550100123 +15550100999")
            app.step("tap Save")
            // The screen closing back to the overview means the save was answered.
            app.awaitText("App version", 15_000)
            assertEquals("+15550100999", jane()["phone_number"])
        } finally {
            // The seeded number goes back so other tests see the same profile.
            server.state.locked { patients.first { it.email == "jane.doe@example.com" }.profile["phone_number"] = "+15550100123" }
        }
    }

    // J39: with the last name emptied Save is refused and the server keeps the profile; a valid edit is saved.
    @Test
    fun j39EditProfile() {
        try {
            openProfile()
            // The first-name field is found by its current text and set to the new name.
            app.step("type Jane Janet")
            // The step text is trimmed, so the new content is empty and the last-name field is
            // cleared.
            app.step("type Doe ")
            app.step("tap Save")
            // Two seconds of app time let a save that should not happen reach the server, so the
            // check below means something.
            app.step("wait 2")
            // The unchanged first name on the server shows that the refused save sent nothing.
            assertEquals("Jane", jane()["first_name"])
            // The second editable field is the last name; it gets its value back so the form
            // becomes valid.
            rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("Doe")
            app.step("tap Save")
            // Polled, since the save reaches the server after the tap returns.
            eventually("the server holding the new first name") { jane()["first_name"] == "Janet" }
        } finally {
            // Both names go back to the seed.
            server.state.locked { patients.first { it.email == "jane.doe@example.com" }.profile.apply { put("first_name", "Jane"); put("last_name", "Doe") } }
        }
    }

    // J41: Biometric ID switched on in Login & security is saved as the server's BiometricLogin preference on leaving.
    @Test
    fun j41BiometricLogin() {
        try {
            openSettings()
            app.step("tap Login & security")
            app.awaitText("Biometric ID")
            app.step("wait 1")
            // The switch is found as the clickable sibling of its label.
            rule.onNode(hasClickAction() and hasAnySibling(hasText("Biometric ID"))).performClick()
            // The preference is sent on leaving the screen, so the test goes back before checking.
            app.step("back")
            app.awaitText("App version")
            // The server has to hold the preference as true.
            eventually("the server holding the BiometricLogin preference") { biometric() == true }
        } finally {
            // Only the biometric preference is removed, which leaves any others in place.
            server.state.locked { patients.first { it.email == "jane.doe@example.com" }.preferences.removeAll { it.name == "BiometricLogin" } }
        }
    }

    // J42: Delete account (from Login & security) with a reason and the password: the server no longer holds Jane, and the app is back at first use.
    // A phone of common size (the default 470dp leaves no room for the button below the form).
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun j42DeleteAccount() {
        // The patient object is kept so the same record can be put back once the account is
        // deleted.
        val jane = server.state.locked { patients.first { it.email == "jane.doe@example.com" } }
        try {
            openSettings()
            app.step("tap Login & security")
            app.step("tap Delete account")
            app.awaitText("We are sorry to see you go.")
            // The first editable field takes the reason, the second the password.
            rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("Moving abroad")
            rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("Sunrise#2024")
            app.step("tap Delete account")
            app.awaitText("Your account is deleted", 15_000)
            app.step("tap OK")
            app.awaitText("Get started", 15_000)
            server.state.locked {
                assertFalse(patients.any { it.email == "jane.doe@example.com" })
                // The last deletion logged for this account must carry the reason that was typed.
                assertEquals("Moving abroad", deletions.last { it.email == "jane.doe@example.com" }.reason)
            }
        } finally {
            // The record is added back only when it was actually removed, so a test that fails
            // early does not add a duplicate.
            server.state.locked { if (jane !in patients) patients += jane }
        }
    }

    // J43: with notifications off, home first asks for them; the system's request for POST_NOTIFICATIONS is granted and home shows.
    @Test
    fun j43GrantNotifications() {
        // The notification manager's shadow decides whether the app sees notifications as enabled.
        val notifications = shadowOf(rule.activity.getSystemService(NotificationManager::class.java))
        // With notifications off, home asks for them before it shows.
        notifications.setNotificationsEnabled(false)
        signInAsJane(shows = "Stay up to date")
        app.step("tap Allow notifications")
        val proxy = startProxyActivity()
        lateinit var request: ShadowActivity.PermissionsRequest
        // The proxy's request arrives asynchronously, so it is polled for and captured once it
        // exists.
        eventually("the permission request") { shadowOf(proxy).lastRequestedPermission?.also { request = it } != null }
        // Exactly one permission must be asked for.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // The grant alone leaves the shadow's notification switch unchanged, so the switch is
        // turned on in the next line.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        notifications.setNotificationsEnabled(true)
        // The result goes straight to the proxy activity, as the system's answer to its dialog
        // would.
        proxy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val shown = app.awaitText("Overview")
        // The prompt must be gone once home shows.
        assertFalse(shown.toString(), "Stay up to date" in shown)
    }

    /**
     * The stored value, or null when the preference does not exist.
     */
    private fun biometric() = server.state.locked {
        patients.first { it.email == "jane.doe@example.com" }.preferences.firstOrNull { it.name == "BiometricLogin" }?.value
    }

    /**
     * toMap copies the profile under the lock, so the caller reads a snapshot that later server
     * writes do not change.
     */
    private fun jane() = server.state.locked { patients.first { it.email == "jane.doe@example.com" }.profile.toMap() }
}
