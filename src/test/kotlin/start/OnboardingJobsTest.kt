package start

import android.app.Activity
import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import app.auth.local.AuthRepository
import app.auth.model.AuthToken
import app.common.JwtToken
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt
import stubserver.Jwt
import stubserver.Preference
import java.io.ByteArrayInputStream
import java.time.Duration
import java.time.Instant

// First use and sign-in (issue [onboarding]): from the intro to the checked e-mail, login and activation.
class OnboardingJobsTest : AppTest() {

    /** Launch, get started and check [email]: the step every job past the intro starts with. */
    private fun checkAccount(email: String) {
        app.awaitText("Get started")
        app.step("tap Get started")
        app.awaitText("Enter your e-mail address")
        app.step("type name@example.com $email")
        app.awaitText(email)
        app.step("tap Next")
    }

    // J05: the intro's two ways on: Get started opens the e-mail check, Need help the help page.
    @Test
    fun j05IntroGetStartedAndNeedHelp() {
        app.awaitText("Your appointments")
        app.step("tap Need help?")
        app.awaitText("How can we help you?")
        app.step("back")
        app.awaitText("Get started")
        app.step("tap Get started")
        app.awaitText("Enter your e-mail address")
    }

    // J07: the e-mail decides the next screen; a malformed address is flagged and goes nowhere.
    @Test
    fun j07CheckAccountRoutesByEmail() {
        app.awaitText("Get started")
        app.step("tap Get started")
        app.awaitText("Enter your e-mail address")
        app.step("type name@example.com jane.doe@")
        app.awaitText("This e-mail address is not valid.", 5_000)
        app.step("tap Next")
        assertTrue(app.texts().contains("Enter your e-mail address"))
        app.step("type jane.doe@ jane.doe@example.com")
        app.step("tap Next")
        app.awaitText("Forgot your password?")
    }

    // J07: an address the server holds but has not validated leads to activation.
    @Test
    fun j07NotValidatedLeadsToActivation() {
        checkAccount("sam.new@example.org")
        app.awaitText("Choose your password")
    }

    // J09: an unknown address shows "no account found"; Go back returns to the e-mail.
    @Test
    fun j09AccountNotFoundAndBack() {
        checkAccount("nobody@example.net")
        app.awaitText("No account found")
        app.step("tap Go back")
        app.awaitText("Enter your e-mail address")
    }

    // J08: a login saved in the password manager fills the e-mail check, which logs in at once.
    @Test
    @Config(shadows = [ShadowPasswordManager::class])
    fun j08PasswordManagerFillsTheLogin() {
        ShadowPasswordManager.saved = "jane.doe@example.com" to "Sunrise#2024"
        app.awaitText("Get started")
        app.step("tap Get started")
        app.awaitText("Overview", 30_000)
    }

    // J08: a password typed at login is offered to the password manager, which saves it.
    @Test
    @Config(shadows = [ShadowPasswordManager::class])
    fun j08PasswordTypedAtLoginIsSaved() {
        ShadowPasswordManager.saved = null
        checkAccount("jane.doe@example.com")
        app.awaitText("Forgot your password?")
        typePassword("Sunrise#2024")
        app.step("tap Log in")
        app.awaitText("Overview", 30_000)
        eventually("the password manager holding Jane's login") { ShadowPasswordManager.saved == ("jane.doe@example.com" to "Sunrise#2024") }
    }

    // J10: a wrong password shows the error and stays; the right one opens home.
    @Test
    fun j10LogInWithEmailAndPassword() {
        checkAccount("jane.doe@example.com")
        app.awaitText("Forgot your password?")
        typePassword("Sunset#2024")
        app.step("tap Log in")
        app.awaitText("Wrong e-mail or password")
        app.step("tap OK")
        typePassword("Sunrise#2024")
        app.step("tap Log in")
        app.awaitText("Overview", 30_000)
    }


    // J06: the help page opens the "get started" web page; "Still need help?" writes to support.
    @Test
    fun j06HelpPage() {
        app.awaitText("Your appointments")
        app.step("tap Need help?")
        app.awaitText("Still need help?")
        rule.onAllNodes(hasText("Get started") and hasClickAction())[0].performClick()
        assertOpenedInBrowser("https://127.0.0.1:8787/get-started/")
        rule.onAllNodes(hasText("Write to us and we will get back to you as soon as we can.") and hasClickAction())[0]
            .performScrollTo().performClick()
        val chooser = startedIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = checkNotNull(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java))
        assertEquals(listOf("hello@company.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)?.toList())
    }

    // J13: "Forgot your password?" opens the reset page in the browser.
    @Test
    fun j13ForgotPassword() {
        checkAccount("jane.doe@example.com")
        app.awaitText("Forgot your password?")
        app.step("tap Forgot your password?")
        assertOpenedInBrowser("https://127.0.0.1:8787/password-reset/")
    }

    // J44: the privacy line under the e-mail opens the privacy policy in the browser.
    @Test
    fun j44PrivacyPolicy() {
        app.awaitText("Get started")
        app.step("tap Get started")
        app.step("tap By continuing you accept our privacy policy.")
        assertOpenedInBrowser("https://vendor.example/Privacy-Policy/")
    }

    // J11: a returning user whose session the server no longer takes logs in again; with biometric
    // login on, a passed prompt signs in with the stored credential.
    @Test
    fun j11LogInWithBiometricsWhenEnabled() {
        val preferences = server.state.locked { patients.first { it.email == "jane.doe@example.com" }.preferences }
        server.state.locked { preferences.add(Preference("app", "BiometricLogin", true)) }
        try {
            app.step("biometrics enrolled")
            signInAsJane()
            // Both stored tokens ran out while the app was away.
            val tokens = GlobalContext.get().get<AuthRepository>()
            val longAgo = Instant.now().minus(Duration.ofDays(60))
            fun expired(type: String) = JwtToken(Jwt().issue(type, tokens.getToken()!!.userId.toString(), longAgo, Duration.ofDays(1)))
            tokens.saveToken(AuthToken(tokens.getToken()!!.userId, expired("access"), expired("refresh")))
            app.step("away")
            passBiometricPrompt()
            app.awaitText("Overview", 30_000)
            assertFalse(tokens.getToken()!!.refreshToken.isExpired())
        } finally {
            server.state.locked { preferences.clear() }
        }
    }

    // J12: after logging in, Confirm in the biometrics dialog and a prompt passed (after one rejected finger) store the opt-in on the server.
    @Test
    fun j12OptInToBiometricLoginAfterLogIn() {
        val preferences = server.state.locked { patients.first { it.email == "jane.doe@example.com" }.preferences }
        try {
            optInAtLogIn { passBiometricPrompt(failFirst = true) }
            assertEquals(listOf("BiometricLogin" to true), server.state.locked { preferences.map { it.name to it.value } })
        } finally {
            server.state.locked { preferences.clear() }
        }
    }

    // J12: a cancelled prompt stores no opt-in; the login still goes on.
    @Test
    fun j12CancelledPromptStoresNoOptIn() {
        val preferences = server.state.locked { patients.first { it.email == "jane.doe@example.com" }.preferences }
        try {
            optInAtLogIn { cancelBiometricPrompt() }
            assertEquals(0, server.state.locked { preferences.size })
        } finally {
            server.state.locked { preferences.clear() }
        }
    }

    /** Jane logs in with her password and takes the biometrics dialog's Confirm; [answer] answers the prompt. */
    private fun optInAtLogIn(answer: () -> Unit) {
        app.step("biometrics enrolled")
        checkAccount("jane.doe@example.com")
        app.awaitText("Forgot your password?")
        typePassword("Sunrise#2024")
        app.step("tap Log in")
        app.awaitText("Sign in with biometrics?", 30_000)
        app.step("tap Confirm")
        answer()
        app.awaitText("Overview", 30_000)
    }

    // J14: a weak or unconfirmed password cannot be submitted; a strong, confirmed one activates and the server holds it.
    @Test
    fun j14ActivateWithStrongPassword() {
        resetSam()
        checkAccount(SAM)
        app.awaitText("Choose your password")
        typePassword("sunset", 0)
        typePassword("sunset", 1)
        app.awaitText("Weak")
        app.step("tap Activate account")
        assertTrue(app.texts().contains("Choose your password"))
        typePassword(SAM_PASSWORD, 0)
        typePassword(SAM_PASSWORD, 1)
        app.awaitText("Strong")
        // A first password changed after the confirmation no longer matches it, so it can't be sent.
        typePassword(SAM_PASSWORD + "!", 0)
        app.step("tap Activate account")
        typePassword(SAM_PASSWORD, 0)
        app.step("tap Activate account")
        app.awaitText("Confirm your account", 15_000)
        assertEquals(SAM_PASSWORD, server.state.locked { patients.first { it.email == SAM }.password })
    }

    // J15: the screen keeps waiting while the e-mail is unconfirmed and moves on once the link is followed.
    @Test
    fun j15VerifyEmailPollsUntilConfirmed() {
        activateSam()
        app.step("wait 5")
        assertTrue(app.texts().contains("Waiting for your confirmation…"))
        confirmSam()
    }

    // J16: "Didn't receive the e-mail?" sends the activation again (the server holds the password anew) and says so.
    @Test
    fun j16ResendVerificationEmail() {
        activateSam()
        server.state.locked { patients.first { it.email == SAM }.password = null }
        app.step("tap Didn't receive the e-mail?")
        app.awaitText("We have sent the e-mail again to sam.new@example.org.", 15_000)
        assertEquals(SAM_PASSWORD, server.state.locked { patients.first { it.email == SAM }.password })
        app.step("tap Got it")
        app.awaitText("Waiting for your confirmation…")
    }

    // J17: "Open e-mail app" starts the device's e-mail app.
    @Test
    fun j17OpenMailApp() {
        activateSam()
        app.step("tap Open e-mail app")
        val intent = startedIntent()!!
        assertEquals(Intent.ACTION_MAIN, intent.action)
        assertTrue(intent.selector.toString(), intent.selector!!.hasCategory(Intent.CATEGORY_APP_EMAIL))
    }

    // J18: the activated account offers biometric login; Not now stores nothing and Continue opens the photo step.
    @Test
    fun j18AccountActivatedSkipBiometrics() {
        app.step("biometrics enrolled")
        activateSam()
        confirmSam()
        app.awaitText("Sign in with biometrics?")
        app.step("tap Not now")
        app.step("tap Continue")
        app.awaitText("Add a profile photo")
        assertEquals(0, server.state.locked { patients.first { it.email == SAM }.preferences.size })
    }

    // J18: Confirm with a cancelled prompt stores nothing either.
    @Test
    fun j18CancelledPromptStoresNothing() {
        app.step("biometrics enrolled")
        activateSam()
        confirmSam()
        app.awaitText("Sign in with biometrics?")
        app.step("tap Confirm")
        cancelBiometricPrompt()
        app.step("tap Continue")
        app.awaitText("Add a profile photo")
        assertEquals(0, server.state.locked { patients.first { it.email == SAM }.preferences.size })
    }

    // J19: a photo picked from the gallery is uploaded as the avatar; Done opens home.
    @Test
    fun j19SetProfilePhoto() {
        activateSam()
        confirmSam()
        app.step("tap Continue")
        app.awaitText("Add a profile photo")
        val unlabelled = hasClickAction() and SemanticsMatcher("no label") {
            it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null
        }
        val buttons = rule.onAllNodes(unlabelled)
        buttons[buttons.fetchSemanticsNodes().size - 1].performClick()
        app.step("tap Choose from gallery")
        val picked = Uri.parse("content://media/picker/0/photo/1")
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(ByteArray(64) { it.toByte() }) }
        val request = checkNotNull(shadowOf(rule.activity).nextStartedActivityForResult) { "no picker started" }
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        app.awaitText("Done", 20_000)
        assertTrue(server.state.locked { patients.first { it.email == SAM }.profile["avatar"] }.orEmpty().startsWith("files/"))
        app.step("tap Done")
        app.awaitText("Overview", 30_000)
    }

    /** Sam as the seed has him: not activated, no password, preferences or photo. */
    private fun resetSam() = server.state.locked {
        patients.first { it.email == SAM }.apply {
            password = null
            validated = false
            preferences.clear()
            profile["avatar"] = null
        }
    }

    /** Sam chooses his password; the app waits for the e-mail's confirmation. */
    private fun activateSam() {
        resetSam()
        checkAccount(SAM)
        app.awaitText("Choose your password")
        typePassword(SAM_PASSWORD, 0)
        typePassword(SAM_PASSWORD, 1)
        app.step("tap Activate account")
        app.awaitText("Waiting for your confirmation…", 15_000)
    }

    /** Sam follows the link in the e-mail (the server confirms the account); the app notices by polling. */
    private fun confirmSam() {
        server.state.locked { patients.first { it.email == SAM }.validated = true }
        app.awaitText("Your account is active", 20_000)
    }

    /** The app shows its biometric prompt from ProxyActivity; start that activity and pass the prompt (after a rejected try when [failFirst]). */
    private fun passBiometricPrompt(failFirst: Boolean = false) = answerBiometricPrompt {
        if (failFirst) ShadowBiometricPrompt.failCurrentSessionOnce()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    }

    private fun cancelBiometricPrompt() = answerBiometricPrompt {
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
    }

    private fun answerBiometricPrompt(answer: () -> Unit) {
        val end = System.currentTimeMillis() + 15_000
        startProxyActivity()
        while (ShadowBiometricPrompt.getCurrentPrompt() == null) {
            check(System.currentTimeMillis() < end) { "the biometric prompt did not show" }
            app.step("wait 0.1")
        }
        answer()
        rule.waitForIdle()
    }

    private companion object {
        const val SAM = "sam.new@example.org"
        const val SAM_PASSWORD = "Sunset#2025"
    }
}
