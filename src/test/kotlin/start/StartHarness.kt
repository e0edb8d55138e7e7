package start

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.io.PrintStream

/**
 * Plays user steps against the app that runs in Robolectric, as a person would: one step a line,
 * `tap TEXT`, `type LABEL TEXT`, `back`, `wait SECONDS`, `screen`, `shot FILE.png`.
 * After each step it prints the texts on the screen. No app logic lives here.
 */
class StartHarness(
    private val rule: AndroidComposeTestRule<*, out ComponentActivity>,
    private val out: PrintStream = System.out,
) {
    fun play(lines: Sequence<String>) {
        for (raw in lines) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            out.println("> $line")
            step(line)
            out.println(texts().joinToString(" | "))
        }
    }

    fun step(line: String) {
        val command = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "")
        when (command) {
            "tap" -> node(rest, clickable = true).performClick()
            "type" -> node(rest.substringBefore(' '), editable = true).performTextReplacement(rest.substringAfter(' ', ""))
            "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            "wait" -> pause((rest.toDouble() * 1000).toLong())
            "screen" -> Unit
            "shot" -> shot(File(rest))
            else -> error("unknown step: $line")
        }
        rule.waitForIdle()
    }

    /** Waits, in real time, until [text] is on the screen; the app's network calls run on other threads. */
    fun awaitText(text: String, timeoutMillis: Long = 10_000): List<String> {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            val shown = texts()
            if (shown.any { it.contains(text) }) return shown
            check(System.currentTimeMillis() < end) { "\"$text\" not shown; the screen shows ${shown.joinToString(" | ")}" }
            pause(100)
        }
    }

    /** The texts the screen shows, top to bottom as the semantics tree holds them. */
    fun texts(): List<String> {
        rule.waitForIdle()
        val found = mutableListOf<String>()
        fun visit(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { found += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) found += it.text }
            node.children.forEach(::visit)
        }
        rule.onAllNodes(isRoot(), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach(::visit)
        return found
    }

    private fun node(text: String, clickable: Boolean = false, editable: Boolean = false): SemanticsNodeInteraction {
        var matcher = hasText(text) or hasContentDescription(text)
        if (clickable) matcher = matcher and hasClickAction()
        if (editable) matcher = matcher and hasSetTextAction()
        val nodes = rule.onAllNodes(matcher)
        // As a person would, wait a while for the control to show (the app loads over the network).
        val end = System.currentTimeMillis() + 10_000
        while (nodes.fetchSemanticsNodes().isEmpty() && System.currentTimeMillis() < end) pause(100)
        check(nodes.fetchSemanticsNodes().isNotEmpty()) { "no ${if (editable) "field" else "control"} \"$text\"; the screen shows ${texts().joinToString(" | ")}" }
        return nodes[0]
    }

    private fun pause(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(minOf(50, millis))
            rule.waitForIdle()
        }
    }

    private fun shot(file: File) {
        val bitmap = rule.onAllNodes(isRoot())[0].captureToImage().asAndroidBitmap()
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out.println("saved ${file.absolutePath}")
    }
}
