package start

import org.junit.Test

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
}
