/*
 * Tests for the home tabs and the appointment flows, run against the stub server's shared state,
 * which each test changes only inside server.state.locked. Helpers add, remove or change seed
 * appointments and profile flags before sign-in, and tests that change the shared state restore it
 * in finally so later tests see the seed again. UI steps go through the harness, while tapMatching
 * and startedUrl poll by hand with 0.1 s harness steps for controls whose text is not fixed and
 * for pages the app opens outside itself.
 */
package start

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.Appointment
import java.time.Duration

// Home and appointments (issues [appointments] and [booking]): the Overview tab lists Jane's appointments.
// A phone-sized screen: on Robolectric's default 320x470 dp the Join and "Confirm appointment" buttons lie
// under the bottom bar or below the window, where a tap does not reach them.
@Config(qualifiers = "w411dp-h891dp")
class AppointmentsJobsTest : AppTest() {
    /**
     * The getter looks Jane up under the lock on every access; without a patient with that address
     * first throws NoSuchElementException.
     */
    private val janeId get() = server.state.locked { patients.first { it.email == "jane.doe@example.com" }.id }

    /** A booked appointment of Jane's with Morgan Lee, starting in five minutes (inside the join window). */
    private fun addAppointmentSoon(): Appointment = server.state.locked {
        // The server's clock sets the time: at a server time of 10:00, the visit starts at 10:05
        // and ends at 10:35.
        val start = now().plus(Duration.ofMinutes(5))
        // It is BOOKED and carries the same meeting link as the seed's visit that starts soon.
        Appointment(newId(), janeId, "cv-1002", "follow-up", start, start.plus(Duration.ofMinutes(30)), "j/80000000001?pwd=Soon", "BOOKED")
            .also { appointments += it }
    }

    /**
     * Removal goes by the instance returned from addAppointmentSoon.
     */
    private fun removeAppointment(a: Appointment) = server.state.locked { appointments.remove(a) }

    private fun joinCallSeen(seen: Boolean) = server.state.locked {
        // A timestamp marks the join-call tutorial as seen; null makes the first Join show it, as
        // j25 relies on.
        patients.first { it.email == "jane.doe@example.com" }.profile["tutorial_join_call_seen_at"] = if (seen) now().toString() else null
    }

    /** Taps the first control whose text matches [regex] (e.g. a slot time). */
    private fun tapMatching(regex: Regex) {
        // regex.matches needs the whole text to match, so "\d+ available" matches "12 available"
        // but not "Only 12 available today".
        val matcher = SemanticsMatcher("text matches $regex") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { regex.matches(it.text) } == true
        }
        val end = System.currentTimeMillis() + 10_000
        // The wait runs for up to 10 s while no clickable node matches.
        while (rule.onAllNodes(matcher and hasClickAction()).fetchSemanticsNodes().isEmpty() && System.currentTimeMillis() < end) app.step("wait 0.1")
        // If nothing matched by then, indexing [0] fails the test for want of a node.
        rule.onAllNodes(matcher and hasClickAction())[0].performClick()
        rule.waitForIdle()
    }

    /** The address of the next page the app opened outside itself (waits for it a while). */
    private fun startedUrl(): String? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Only VIEW intents count; any other started intent is taken off the queue and
            // skipped.
            shadowOf(rule.activity).nextStartedActivity?.let { if (it.action == Intent.ACTION_VIEW) return it.dataString }
            app.step("wait 0.1")
        }
        // Null means nothing was opened within 10 s.
        return null
    }

    // J20: the tabs switch what the home shows (appointments, the support chat, the profile); back in the
    // foreground the home loads the appointments again.
    @Test
    fun j20HomeTabs() {
        // Marking the documents tutorial as seen lets the Progress tab show the chat instead of
        // the tutorial.
        server.state.locked { patients.first { it.email == "jane.doe@example.com" }.profile["tutorial_access_documents_seen_at"] = now().toString() }
        signInAsJane()
        app.awaitText("Schedule an appointment")
        app.step("tap Progress")
        app.awaitText("Support")
        app.step("tap Profile")
        app.awaitText("Change photo")
        app.step("tap Overview")
        app.awaitText("Alex Rivera")
        // The visit is added only after the list has loaded, so it can appear only by a reload.
        val soon = addAppointmentSoon()
        try {
            // Going to CREATED stops the activity and RESUMED brings it back, as leaving the app
            // and returning would.
            rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
            rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
            // Two "Morgan Lee" entries are expected: the seed's visit that starts soon and the one
            // just added.
            eventually("the added appointment listed") { app.texts().count { it == "Morgan Lee" } == 2 }
        } finally {
            // The added visit is removed even when the wait fails, so later tests see the seed's
            // list.
            removeAppointment(soon)
        }
    }

    // J21: Upcoming lists the booked visits (Alex Rivera's and Morgan Lee's soon), Past the completed one with Morgan Lee.
    @Test
    fun j21UpcomingAndPast() {
        signInAsJane()
        val upcoming = app.awaitText("Alex Rivera", 15_000)
        // The returned texts are what the Upcoming tab showed, and the assertion message prints
        // them.
        assertTrue(upcoming.toString(), "Join" in upcoming && "Morgan Lee" in upcoming && "Completed" !in upcoming)
        app.step("tap Past")
        val past = app.awaitText("Morgan Lee")
        // The Past tab must show the completed visit and none of Alex Rivera's.
        assertTrue(past.toString(), "Completed" in past && "Alex Rivera" !in past)
    }

    // J22: Join opens the video app's store page when the video app is missing, the meeting link when it is installed.
    @Test
    fun j22JoinInTheVideoApp() {
        // With the tutorial already seen, Join goes straight to the video app.
        joinCallSeen(true)
        signInAsJane()
        app.awaitText("Alex Rivera", 15_000)
        app.step("tap Join")
        // Without the video app installed, Join opens its store page.
        assertEquals("https://play.google.com/store/apps/details?id=us.zoom.videomeetings", startedUrl())
        // The harness step marks that package as installed, so the next Join opens the meeting
        // itself.
        app.step("installed us.zoom.videomeetings")
        app.step("tap Join")
        val meeting = startedUrl()
        // The first Join is the seed's visit that starts a few minutes after the server.
        assertTrue(meeting, meeting!!.endsWith("/j/80000000001?pwd=Soon"))
    }

    // J24: "Prepare for your video call" shows the tips; "Get the app" opens the store page, back returns.
    @Test
    fun j24PrepareForAVideoCall() {
        signInAsJane()
        // The video call preparation screen is entered from the Overview.
        app.step("tap Prepare for your video call")
        app.awaitText("Find a quiet place")
        app.step("tap Get the app")
        assertEquals("https://play.google.com/store/apps/details?id=us.zoom.videomeetings", startedUrl())
        // Back returns from the tips to the Overview.
        app.step("tap Back")
        app.awaitText("Schedule an appointment")
    }

    // J25: the first join shows the join-call tutorial; closing it on its last page marks it seen on the server.
    @Test
    fun j25JoinCallTutorial() {
        // Clearing the flag makes the next Join show the tutorial first.
        joinCallSeen(false)
        signInAsJane()
        app.awaitText("Alex Rivera", 15_000)
        app.step("tap Join")
        app.awaitText("Your appointment, by video")
        app.step("tap Next")
        app.awaitText("Join a few minutes early")
        app.step("tap Next")
        app.awaitText("Allow camera and microphone")
        // "Got it" on the last page closes the tutorial and marks it as seen.
        app.step("tap Got it")
        app.awaitText("Schedule an appointment")
        // The server's profile is updated by network calls from the app's own threads, so the
        // check polls for it.
        eventually("the server noting the tutorial seen") {
            server.state.locked { patients.first { it.email == "jane.doe@example.com" }.profile["tutorial_join_call_seen_at"] } != null
        }
    }

    /** From the Overview: a follow-up visit with Alex Rivera, the first day offered, its first time. */
    private fun chooseFollowUpWithAlexRivera() {
        app.step("tap Schedule an appointment")
        app.awaitText("What is your visit about?")
        // The visit reason chosen here is the follow-up that j26 expects the server to hold.
        app.step("tap Follow-up visit")
        app.awaitText("Choose a provider", 15_000)
        app.awaitText("Alex Rivera", 15_000)
        app.step("tap Alex Rivera")
        app.awaitText("Choose a time", 15_000)
        // The first day control shows a count, such as "3 available".
        tapMatching(Regex("\\d+ available"))
        // The first time control starts with an hour and minutes, such as "9:30 AM", which matches
        // "\d{1,2}:\d{2}.*".
        tapMatching(Regex("\\d{1,2}:\\d{2}.*"))
    }

    // J26: book a follow-up visit with Alex Rivera at the first free time; the server holds it and the list shows it.
    @Test
    fun j26BookAnAppointment() {
        // The list is copied so that what the app books can be told apart later.
        val before = server.state.locked { appointments.toList() }
        try {
            signInAsJane()
            app.awaitText("Alex Rivera", 15_000)
            chooseFollowUpWithAlexRivera()
            app.step("tap Confirm")
            app.awaitText("Confirm your appointment", 15_000)
            app.step("tap Confirm appointment")
            app.awaitText("Schedule an appointment", 15_000)
            // Subtracting the earlier set leaves only the appointments made during the test.
            val booked = server.state.locked { appointments - before.toSet() }
            // Exactly one new appointment must exist: Jane's follow-up with provider cv-1001.
            assertEquals(listOf(janeId to ("cv-1001" to "follow-up")), booked.map { it.patientId to (it.providerCanvasId to it.visitReasonKey) })
            val shown = app.awaitText("Alex Rivera")
            // Two Alex Rivera entries are expected: the seed's visit and the new one.
            assertEquals(shown.toString(), 2, shown.count { it == "Alex Rivera" })
        } finally {
            // retainAll drops whatever the test booked and keeps the seed's appointments.
            server.state.locked { appointments.retainAll(before.toSet()) }
        }
    }

    // J26, a slot taken meanwhile: someone else books the chosen time before Confirm; the app says so.
    @Test
    fun j26SlotTakenMeanwhile() {
        signInAsJane()
        app.awaitText("Alex Rivera", 15_000)
        chooseFollowUpWithAlexRivera()
        val taken = server.state.locked {
            // The earliest future slot of cv-1001 for follow-ups that the server still counts as
            // free is taken; minBy throws if there is none.
            val slot = slots.filter { it.providerCanvasId == "cv-1001" && it.visitReasonKey == "follow-up" && it.start > now() && isFree("cv-1001", it.start, it.end) }
                .minBy { it.start }
            // The slot is booked for Sam, another patient, with no meeting link, between the time
            // being chosen and Confirm.
            val sam = patients.first { it.email == "sam.new@example.org" }.id
            Appointment(newId(), sam, "cv-1001", "follow-up", slot.start, slot.end, null, "BOOKED").also { appointments += it }
        }
        try {
            app.step("tap Confirm")
            // Confirm must then report the time as taken.
            app.awaitText("Time no longer available", 15_000)
        } finally {
            removeAppointment(taken)
        }
    }

    // J27: cancel an appointment with a reason: the server holds it cancelled and Past shows it cancelled.
    @Test
    fun j27CancelWithAReason() {
        // The seed's visit with Morgan Lee that starts a few minutes after the server, so its call can be joined.
        val soon = server.state.locked { appointments.first { it.telehealthUrl == "j/80000000001?pwd=Soon" } }
        try {
            signInAsJane()
            app.awaitText("Morgan Lee", 15_000)
            // "Appointment" opens the first listed visit, which is the one that starts soon.
            app.step("tap Appointment")
            app.step("tap Cancel appointment")
            app.awaitText("Why do you want to cancel?", 15_000)
            app.step("tap Schedule conflict")
            app.step("tap Continue")
            app.awaitText("Cancel this appointment?")
            app.step("tap Yes, cancel it")
            app.awaitText("Your appointment is cancelled", 15_000)
            app.step("tap Back to appointments")
            // The instance read before the test is the server's own object, so it shows the
            // cancellation the app sent.
            assertEquals("CANCELLED" to "schedule_conflict", server.state.locked { soon.status to soon.cancellationReason })
            app.step("tap Past")
            app.awaitText("Cancelled")
        } finally {
            // The seed's visit is made BOOKED again, with the cancel time and reason cleared, for
            // later tests.
            server.state.locked { soon.status = "BOOKED"; soon.cancelledAt = null; soon.cancellationReason = null }
        }
    }
}
