package start

import org.junit.Test
import java.io.File

/**
 * The README's start command: the app from its Application through MainActivity against the stub
 * server, playing the steps of the file named by -Dsteps (start.sh passes standard input as one).
 * Not a test of the suite: its name keeps Surefire from picking it up by default.
 */
class StartApp : AppTest() {
    @Test fun start() {
        val steps = System.getProperty("steps")?.let { File(it).readLines().asSequence() } ?: emptySequence()
        app.play(sequenceOf("screen") + steps)
    }
}
