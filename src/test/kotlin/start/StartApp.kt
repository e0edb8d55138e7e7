/*
 * Runs the app as a test that plays a script of steps through StartHarness, so a person can drive
 * and watch it from the command line. Without the steps property, only the opening screen listing
 * is printed.
 */
package start

import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/**
 * The README's start command: the app from its Application through MainActivity against the stub
 * server, playing the steps of the file named by -Dsteps (start.sh passes standard input as one).
 * A phone-sized screen; the screens' effects run on the main thread as on a device (see
 * AppTest), and the device's password manager is the job tests' stand-in.
 * Not a test of the suite: its name keeps Surefire from picking it up by default.
 */
@Config(qualifiers = "w411dp-h891dp", shadows = [ShadowPasswordManager::class])
class StartApp : AppTest() {
    @Test fun start() {
        // As on a device, the phone's clock moves on while a chat socket opens (the chat client measures it; see N15).
        server.chat.opening = { ShadowSystemClock.advanceBy(Duration.ofMillis(40)) }
        // With no steps property the script is empty; the file is read lazily, one line per step.
        val steps = System.getProperty("steps")?.let { File(it).readLines().asSequence() } ?: emptySequence()
        // The script always starts with screen, so the first output numbers the controls that
        // later lines can address as #N.
        app.play(sequenceOf("screen") + steps)
    }
}
