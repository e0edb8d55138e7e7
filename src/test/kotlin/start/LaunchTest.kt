/*
 * Launches the app with nobody signed in and passes once the intro's heading is on the screen.
 */
package start

import org.junit.Test

// J01: the app starts from its Application and MainActivity, checks the version with the server and,
// with nobody signed in, routes to first use.
class LaunchTest : AppTest() {
    @Test
    fun firstLaunchShowsTheIntro() {
        app.awaitText("Your appointments")
    }
}
