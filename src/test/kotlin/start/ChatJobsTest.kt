/*
 * End-to-end tests of the support chat against the stub server's chat service, reached from the
 * home screen's Progress tab. Every test signs in as Jane through openChat; those that need live
 * frames use openLiveChat, which first re-registers the chat client's static lifecycle handler on
 * this test's Application and waits until the client counts itself connected. Agents' posts,
 * edits, deletions, dropped connections and expired sessions are driven on the server, and the
 * results are read back either from the screen through the harness or from the server's state
 * under its lock. Other helpers send from the composer, tap bar actions, build test files and wait
 * for share intents.
 */
package start

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import app.auth2.AuthRegistry
import app.auth2.ConnectionStatus
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.io.ByteArrayOutputStream
import java.time.Duration

// The support chat (issues [chat-core], [chat-sync], [chat-app]): the home screen's second tab.
class ChatJobsTest : AppTest() {
    /**
     * Jane's channel, as the stub server's chat state names it.
     */
    private val channel = "support_channel_jane_doe"
    /**
     * Jane's id in the server state, compared with patient ids, chat connection users and message
     * senders.
     */
    private val jane = "982af60d-a1b6-42a5-85e9-176cbcd5d236"

    /** Launch, sign in as Jane and open the chat tab; unless [tutorialSeen] is false, Jane has seen the documents tutorial. */
    private fun openChat(tutorialSeen: Boolean = true) {
        server.state.locked {
            // A fixed timestamp marks the documents tutorial as seen, and null makes the chat show
            // it first.
            patients.first { it.id == jane }.profile["tutorial_access_documents_seen_at"] = if (tutorialSeen) "2024-01-01T00:00:00Z" else null
        }
        signInAsJane()
        // The Progress tab holds the support chat.
        app.step("tap Progress")
    }

    /**
     * Opens the chat with the chat client told of this test's activity (see [resumeInChatClient]) and waits for the
     * composer and for the client to count itself connected (its LOGI handled): an earlier test may have left the
     * client waiting to reconnect (the retry policy waits up to about 20 s between attempts).
     */
    private fun openLiveChat() {
        openChat()
        resumeInChatClient()
        // The composer shows once the chat screen is up.
        app.awaitText("Write a message", 20_000)
        eventually("Jane's chat client connected", 60_000) {
            // The server records which app id Jane's socket connected with, and AuthRegistry keeps
            // a connection state for each app id.
            val appId = server.state.locked { server.chat.connections.firstOrNull { it.userId == jane }?.appId }
            // The wait is up to 60 s so that a retry left pending by an earlier test can still
            // finish.
            appId != null && AuthRegistry.getConnectionState(appId) == ConnectionStatus.OPEN
        }
    }

    /** Types [text] into the composer and taps its send button (the icon after the field). */
    private fun send(text: String) {
        // The composer is the first node on screen that accepts text.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement(text)
        rule.waitForIdle()
        // The last clickable sibling of the composer is the send button, while the first is the
        // attach button used by j31.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction())).onLast().performClick()
        rule.waitForIdle()
    }

    /** The action icon at the end of the navigation bar titled [title]. */
    private fun tapBarAction(title: String) {
        // The rightmost clickable sibling of the bar's title is taken, with the Back button
        // excluded.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(title)) and !hasContentDescription("Back")).onLast().performClick()
        rule.waitForIdle()
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache; in Robolectric every test has a
     * new data folder, so the roots of an earlier test in this class are forgotten first.
     */
    private fun forgetFileProviderRoots() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * The intent may arrive bare or wrapped in a chooser, in which case the intent it wraps is
     * checked; other started intents are taken off the queue and lost.
     */
    private fun awaitShare(type: String): Intent {
        var shared: Intent? = null
        eventually("sharing a $type file", 20_000) {
            shared = startedIntent()?.let { if (it.action == Intent.ACTION_CHOOSER) it.getParcelableExtra(Intent.EXTRA_INTENT) else it }
            shared?.action == Intent.ACTION_SEND
        }
        // The shared MIME type must be exactly the given type.
        assertEquals(type, shared!!.type)
        return shared!!
    }

    private fun png(): ByteArray {
        // A 4x4 RGB image with every pixel zero gives the smallest bytes that ImageIO writes as a
        // valid PNG.
        val image = java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB)
        return ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    /**
     * Robolectric gives each test a new Application while the chat client's state is static: its
     * foreground tracker still listens to the first test's Application and, once that test's
     * activity paused, counts the app as in the background, where live frames are dropped. It is
     * told of this test's activity, as a device's one Application would tell it.
     */
    private fun resumeInChatClient() {
        // The handler is registered with the Application this test created.
        rule.activity.application.registerActivityLifecycleCallbacks(AuthRegistry.lifecycleHandler)
        // Going from RESUMED to STARTED pauses the activity and RESUMED resumes it, so the newly
        // registered handler sees this activity come to the foreground.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    // J28: the chat connects over the socket, shows the channel's messages and an agent's reply live.
    @Test
    fun j28OpenSupportChat() {
        openLiveChat()
        // The channel's newest text (earlier tests of this class may have added to the seed).
        app.awaitText(server.state.locked { server.chat.messagesOf(channel).last { it.type == "MESG" }.text }, 20_000)
        // The agent's reply arrives over the open socket while the chat is shown.
        server.chat.postAsAgent(channel, "We have your results.")
        app.awaitText("We have your results.")
    }

    // J29: scrolling up to the oldest shown message loads the older ones.
    @Test
    fun j29LoadOlderMessages() {
        (1..30).forEach { server.chat.postAsAgent(channel, "Older note %02d".format(it)) }
        // All thirty notes are posted before the chat opens, so only the newest page is loaded at
        // first.
        openChat()
        app.awaitText("Older note 30", 20_000)
        eventually("loading the oldest note", 30_000) {
            // A downward swipe on the message list moves toward older messages; it repeats until
            // "Older note 01", the first one posted, is shown.
            rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Older note", substring = true))).performTouchInput { swipeDown() }
            app.texts().any { it == "Older note 01" }
        }
    }

    // J30: a text typed and sent shows in the chat and reaches the channel.
    @Test
    fun j30SendText() {
        openLiveChat()
        send("Can I move my visit to Friday?")
        // The sent text shows in the chat before the server is checked.
        app.awaitText("Can I move my visit to Friday?")
        eventually("the server holding the text") {
            // The server must hold a MESG from Jane with exactly that text.
            server.state.locked { server.chat.messagesOf(channel).any { it.senderId == jane && it.type == "MESG" && it.text == "Can I move my visit to Friday?" } }
        }
    }

    // J31: a document picked from the attach sheet is uploaded and sent as a FILE message.
    @Test
    fun j31SendFile() {
        val pdf = "%PDF-1.4 lab results".toByteArray()
        // The content URI's last segment, "lab-results.pdf", becomes the display name that
        // PickedFiles reports.
        val picked = Uri.parse("content://${StartHarness.PICKED}/lab-results.pdf")
        Robolectric.setupContentProvider(PickedFiles::class.java, StartHarness.PICKED)
        // Opening that URI through the resolver yields the PDF bytes.
        shadowOf(rule.activity.contentResolver).registerInputStream(picked, pdf.inputStream())
        openLiveChat()
        // The first clickable sibling of the composer is the attach button.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction()))[0].performClick()
        app.step("tap Choose a document")
        val pick = shadowOf(rule.activity).nextStartedActivityForResult
        // The app asks for the file through the system document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        // The result is delivered as if the picker had returned the URI with RESULT_OK.
        shadowOf(rule.activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(picked))
        app.awaitText("lab-results.pdf", 20_000)
        eventually("the server holding the file message", 20_000) {
            server.state.locked {
                // Both the FILE message and the uploaded bytes must be on the server, the latter
                // under a stored name ending in the file's name.
                server.chat.messagesOf(channel).any { m -> m.senderId == jane && m.type == "FILE" && m.files.any { it.name == "lab-results.pdf" } } &&
                    files.values.any { it.name.endsWith("lab-results.pdf") && it.bytes.contentEquals(pdf) }
            }
        }
    }

    // J32: a reply that arrives while the chat is open is marked read; the server has the receipt.
    @Test
    fun j32MarkAsRead() {
        openLiveChat()
        // The server gives the id of the agent's message, used to find its creation time.
        val id = server.chat.postAsAgent(channel, "Are you feeling better today?")
        app.awaitText("Are you feeling better today?")
        val sentAt = server.state.locked { server.chat.messagesOf(channel).first { it.id == id }.createdAt }
        eventually("the server having Jane's read receipt") {
            // Jane's read timestamp in the channel must reach at least that time.
            server.state.locked { server.chat.channels.getValue(channel).member(jane)!!.readTs >= sentAt }
        }
    }

    // J33: tapping a link in a message opens it in the browser.
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun j33OpenLink() {
        server.chat.postAsAgent(channel, "Please read https://example.org/care-guide before your visit.")
        openChat()
        app.awaitText("https://example.org/care-guide", 20_000)
        // performFirstLinkClick taps the first link annotation inside the message text.
        rule.onNode(hasText("https://example.org/care-guide", substring = true)).performFirstLinkClick()
        rule.waitForIdle()
        assertOpenedInBrowser("https://example.org/care-guide")
    }

    // J34: tapping an image in the chat shows it full screen; share downloads and shares it.
    @Test
    fun j34AttachmentFullScreenShare() {
        // Sharing goes through FileProvider, so its cached roots from an earlier test must not be
        // used.
        forgetFileProviderRoots()
        // The harness posts the file to the channel as the care team would.
        app.teamSendsFile(channel, "scan.png", "image/png", png())
        openChat()
        app.awaitText("Write a message", 20_000)
        app.step("tap scan.png")
        app.awaitText("scan.png")
        // The rightmost action of the full-screen viewer's bar, titled with the file name, is
        // share.
        tapBarAction("scan.png")
        // The share is expected with the MIME type image/jpg, not the PNG that was sent.
        awaitShare("image/jpg")
    }

    // J35: the documents list shows the PDFs shared in the chat; download shares the PDF.
    @Test
    fun j35SharedDocuments() {
        forgetFileProviderRoots()
        app.teamSendsFile(channel, "referral.pdf", "application/pdf", "%PDF-1.4 referral".toByteArray())
        openChat()
        app.awaitText("referral.pdf", 20_000)
        // The bar action titled Support opens the list of shared documents.
        tapBarAction("Support")
        app.awaitText("PDFs")
        app.awaitText("referral.pdf")
        // The first clickable node inside the clickable row that shows referral.pdf is its
        // download button.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("referral.pdf") and hasClickAction()))[0].performClick()
        awaitShare("application/pdf")
    }

    // J36: the first chat visit shows the documents tutorial; "Got it" closes it and the server notes it seen.
    // A phone of common size: on the default 470dp screen "Got it" lies below the window.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun j36DocumentsTutorial() {
        openChat(tutorialSeen = false)
        app.awaitText("Your documents in one place", 20_000)
        app.step("tap Got it")
        app.awaitText("Write a message", 20_000)
        eventually("the server noting the tutorial seen") {
            server.state.locked { patients.first { it.id == jane }.profile["tutorial_access_documents_seen_at"] != null }
        }
    }

    // N10, N12: the server drops the socket; the client reconnects and fetches what was posted meanwhile.
    @Test
    fun n10ReconnectsAndFetchesWhatCameMeanwhile() {
        openLiveChat()
        server.state.locked {
            // The connections are dropped and the agent posts within the same locked block, so the
            // post comes while Jane has no socket.
            server.chat.dropConnections(jane)
            server.chat.postAsAgent(channel, "Posted while the line was down.")
        }
        // The longer wait allows for the reconnect delay and the fetch of what was missed.
        app.awaitText("Posted while the line was down.", 30_000)
    }

    // N10: the server ends the session (EXPR); the client gets a new session key and goes on sending.
    @Test
    fun n10RefreshesAnExpiredSession() {
        openLiveChat()
        // Ending the session makes the client ask for a new session key before it can go on.
        server.chat.expireSessions(jane)
        eventually("a new session for Jane") { server.state.locked { server.chat.sessions.values.any { it.userId == jane } } }
        // The send happens only after the server holds a new session for Jane.
        send("Sent after the refresh.")
        eventually("the server holding the text") {
            server.state.locked { server.chat.messagesOf(channel).any { it.senderId == jane && it.text == "Sent after the refresh." } }
        }
    }

    // N13: a text sent while the chat service is unreachable is sent once the client is back.
    @Test
    fun n13SendsAgainAfterReconnecting() {
        openLiveChat()
        try {
            // The harness makes the chat service unreachable.
            app.step("chat down")
            send("Sent while offline.")
            // The text is shown locally even though it cannot be sent.
            app.awaitText("Sent while offline.")
            app.step("wait 2")
        } finally {
            // The service is brought back up in finally, so a failure does not leave it down for
            // other tests.
            app.step("chat up")
        }
        // The queued text is resent after reconnecting, within up to 60 s.
        eventually("the server holding the text", 60_000) {
            server.state.locked { server.chat.messagesOf(channel).any { it.senderId == jane && it.text == "Sent while offline." } }
        }
    }

    // N14: an agent's edit and deletion reach the open chat live.
    @Test
    fun n14EditsAndDeletionsShowLive() {
        val edited = server.chat.postAsAgent(channel, "Your visit is on Monday.")
        val deleted = server.chat.postAsAgent(channel, "Sent by mistake.")
        openLiveChat()
        // The live chat is waiting once it shows the message that is about to be deleted.
        app.awaitText("Sent by mistake.")
        server.chat.editAsAgent(channel, edited, "Your visit is on Tuesday.")
        server.chat.deleteAsAgent(channel, deleted)
        app.awaitText("Your visit is on Tuesday.")
        // The deleted message must leave the screen entirely.
        eventually("the deleted message gone") { "Sent by mistake." !in app.texts() }
    }

    // N15: with the LOGI answer allowing it, the client uploads the statistics of its connections once
    // a reconnection attempt has ended. The client measures how long a socket takes to open on the
    // device's clock, which under Robolectric moves only when told: it moves while each socket opens.
    @Test
    fun n15ConnectionStatisticsAreUploaded() {
        openLiveChat()
        // Only statistics added after this count are checked later.
        val before = server.state.locked { server.chat.statistics.size }
        // Each socket opening moves Robolectric's clock by 40 ms, so a connection attempt has a
        // measurable duration.
        server.chat.opening = { ShadowSystemClock.advanceBy(Duration.ofMillis(40)) }
        try {
            app.step("chat down")
            eventually("the server holding a statistic of the failed reconnection", 30_000) {
                // A new statistic must include a failed ws:connect, matched by the fragments of
                // its JSON text.
                server.state.locked { server.chat.statistics.drop(before).any { "ws:connect" in it && "\"success\":false" in it } }
            }
        } finally {
            // The hook is reset and the service brought back up even when the wait fails.
            server.chat.opening = {}
            app.step("chat up")
        }
    }

    // N05: once the chat is set up, the server holds this device's push token for Jane.
    @Test
    fun n05PushTokenRegistration() {
        openChat()
        app.awaitText("Write a message", 20_000)
        // The token the device's Firebase Messaging reports is the one the server must hold.
        val token = FirebaseMessaging.getInstance().token.result
        eventually("the server holding the push token") {
            // orEmpty treats a user with no registered tokens as an empty list.
            server.state.locked { server.chat.pushTokens[jane].orEmpty().contains(token) }
        }
    }
}
