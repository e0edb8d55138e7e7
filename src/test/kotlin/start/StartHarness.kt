/*
 * Turns text lines into Compose test actions and device answers: play trims each line, runs it
 * through step, lets device handle what the app asked of the system, then prints the screen's
 * texts. Answers for prompts, permissions and pickers can be given before the app asks; they wait
 * in fields until device uses each one once, and the reported set keeps every question printed
 * only once. Time moves only through pause, which sleeps in real time and moves the compose clock
 * and the device clock on by the same amount, so polls, timers and work on the app's other threads
 * progress together.
 */
package start

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.text.LinkAnnotation
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import com.renletro.dreemhealth.services.FirebaseMessagingService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLConnection
import java.time.Clock
import java.time.Duration
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Plays user steps against the app that runs in Robolectric, as a person would: one step a line
 * (README, "Start"). After each step [play] prints the texts on the screen, what the app handed to
 * other apps (started activities, notifications) and what the device asks the person. The device's
 * and the outside world's answers (biometrics, permissions, pickers, pushes, the password manager,
 * the activation e-mail, the care team's side of the chat) go through Robolectric's shadows and the
 * stub server, as the job tests do them. No app logic lives here.
 */
class StartHarness(
    private val rule: AndroidComposeTestRule<*, out ComponentActivity>,
    private val out: PrintStream = System.out,
) {
    /** Set while [play] runs: the harness then plays the device, answering what the app starts. */
    private var playing = false
    /**
     * The answers given ahead of time; device uses each once and sets it back to null.
     */
    private var biometricAnswer: String? = null
    private var permissionAnswer: Boolean? = null
    private var pickAnswer: File? = null
    /**
     * lastRequestedPermission keeps returning the same request, so the answered ones are kept here
     * and each is answered only once.
     */
    private val answeredPermissions = mutableSetOf<ShadowActivity.PermissionsRequest>()
    /**
     * Notifications, prompts and requests already printed; add returning false suppresses a
     * repeat.
     */
    private val reported = mutableSetOf<Any>()
    /**
     * Picker intents waiting for a pick step, oldest first.
     */
    private val pickers = mutableListOf<Intent>()
    /**
     * The app's own activities that device created; their permission requests are checked along
     * with the main activity's.
     */
    private val opened = mutableListOf<Activity>()
    /**
     * Starts as the login already saved, so only later changes are printed as saves.
     */
    private var savedLogin = ShadowPasswordManager.saved

    fun play(lines: Sequence<String>) {
        playing = true
        for (raw in lines) {
            val line = raw.trim()
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) continue
            out.println("> $line")
            step(line)
            // device runs after every step, so whatever the step made the app start is answered or
            // reported before the texts print.
            device()
            out.println(texts().joinToString(" | "))
            // Only the screen step lists the controls; these numbers are the ones that #N targets
            // in tap and type refer to.
            if (line == "screen") controls().forEachIndexed { i, node -> out.println("  #${i + 1} ${describe(node)}") }
        }
    }

    fun step(line: String) {
        // For tap Need help? the command is tap and the rest Need help?; back has no space, so the
        // whole line is the command and the rest is empty.
        val command = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        // wait 0.1 pauses 100 ms; later 2 days and later 2 day both shift the server's clock by
        // DAYS, since the unit is upper-cased, any trailing S dropped and one S added back.
        when (command) {
            "tap" -> tap(rest)
            "type" -> {
                // The first word, or quoted words, names the field by the text it shows now and
                // the rest is the new content: type Jane Janet fills the field showing Jane with
                // Janet, and a missing rest empties it.
                val (target, text) = firstWord(rest)
                val field = if (target.startsWith("#")) numbered(target) else node(target, editable = true)
                field.performTextReplacement(unquote(text))
            }
            "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            "wait" -> pause((rest.toDouble() * 1000).toLong())
            "screen" -> Unit
            "shot" -> shot(File(unquote(rest)))
            "swipe" -> swipe(firstWord(rest))
            "biometrics" -> {
                // Any word but enrolled fails the step; otherwise the biometric manager starts
                // reporting that it can authenticate.
                check(rest == "enrolled") { "biometrics enrolled" }
                Shadow.extract<ShadowBiometricManager>(rule.activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
            }
            "biometric" -> biometricAnswer = rest.also { check(it in setOf("pass", "fail", "cancel")) { "biometric pass|fail|cancel" } }
            "permission" -> permissionAnswer = when (rest) { "allow" -> true; "deny" -> false; else -> error("permission allow|deny") }
            "notifications" -> notifications().setNotificationsEnabled(rest == "on")
            "pick" -> pickAnswer = File(unquote(rest)).also { check(it.isFile) { "no file $it" } }
            "push" -> push(words(rest))
            "password-manager" -> {
                // Two words set the saved login and anything else clears it; savedLogin follows,
                // so device does not print this as a save made by the app.
                ShadowPasswordManager.saved = words(rest).let { if (it.size == 2) it[0] to it[1] else null }
                savedLogin = ShadowPasswordManager.saved
            }
            "follow" -> follow(if (rest == "activation link") AppTest.server.state.locked { activationLinks.last() } else unquote(rest))
            "team" -> team(firstWord(rest))
            "open" -> rule.runOnUiThread {
                // Hands a VIEW intent for the link to the activity that is already running,
                // through onNewIntent.
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, Intent(Intent.ACTION_VIEW, Uri.parse(unquote(rest))))
            }
            "installed" -> shadowOf(rule.activity.packageManager).installPackage(PackageInfo().apply { packageName = rest })
            "away" -> launcher().scenario.run { moveToState(Lifecycle.State.CREATED); moveToState(Lifecycle.State.RESUMED) }
            "restart" -> {
                // The person closes the app and opens it again from the launcher: a new MainActivity, no saved state.
                val activity = rule.activity.javaClass
                // The old scenario is closed, a new one is launched for the same activity class
                // and written into the rule's private field, so rule.activity and later steps use
                // the new activity.
                launcher().scenario.close()
                ReflectionHelpers.setField(launcher(), "scenario", ActivityScenario.launch(activity))
            }
            "chat" -> AppTest.server.state.locked {
                // The chat service goes down (every open socket dropped, new ones refused) or comes back.
                val chat = AppTest.server.chat
                // Any word but down or up fails; going down drops the connections of every
                // distinct connected user.
                chat.down = when (rest) { "down" -> true; "up" -> false; else -> error("chat down|up") }
                if (chat.down) chat.connections.map { it.userId }.distinct().forEach(chat::dropConnections)
            }
            "later" -> words(rest).let { (n, unit) ->
                AppTest.server.state.clock = Clock.offset(AppTest.server.state.clock, Duration.of(n.toLong(), ChronoUnit.valueOf(unit.uppercase().removeSuffix("S") + "S")))
            }
            else -> error("unknown step: $line")
        }
        // Every step ends with the UI idle, so the next one sees its effect.
        rule.waitForIdle()
    }

    /**
     * The activity rule inside the compose rule; the restart and away steps need its scenario.
     */
    private fun launcher() = rule.activityRule as ActivityScenarioRule<*>

    /** Waits, in real time, until [text] is on the screen; the app's network calls run on other threads. */
    fun awaitText(text: String, timeoutMillis: Long = 10_000): List<String> {
        // Waits in real time, checking every 100 ms through pause, which also moves the app's
        // clocks on and, while playing, answers the device, so a screen that waits on a timer or a
        // prompt can still arrive.
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            val shown = texts()
            // A substring match: Overview matches any text that contains it. The whole list is
            // returned so callers can check more.
            if (shown.any { it.contains(text) }) return shown
            // On timeout the error lists everything the screen shows.
            check(System.currentTimeMillis() < end) { "\"$text\" not shown; the screen shows ${shown.joinToString(" | ")}" }
            pause(100)
        }
    }

    /** The texts the screen shows, top to bottom as the semantics tree holds them. */
    fun texts(): List<String> {
        // Idle first, so the tree reflects the latest state.
        rule.waitForIdle()
        val found = mutableListOf<String>()
        fun visit(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { found += it.text }
            // Editable texts count only when non-empty, so empty fields add nothing.
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) found += it.text }
            node.children.forEach(::visit)
        }
        // Every root is visited, so dialogs and popups, which have their own roots, are included;
        // the unmerged tree keeps each text separate.
        rule.onAllNodes(isRoot(), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach(::visit)
        return found
    }

    /** The agent sends a file stored on the server to [channel], as a FILE message; images come with a thumbnail. */
    fun teamSendsFile(channel: String, name: String, type: String, bytes: ByteArray) = AppTest.server.state.locked {
        // The file is stored under its name, replacing any earlier one with the same name; the
        // message points at files/name.
        files[name] = stubserver.StoredFile(name, type, bytes)
        AppTest.server.chat.postMessage(channel, buildJsonObject {
            put("message_type", "FILE")
            put("user_id", AppTest.server.chat.agentId)
            put("url", "files/$name")
            put("name", name)
            put("type", type)
            put("size", bytes.size)
            putJsonArray("thumbnails") {
                // Only image types get a thumbnail; its dimensions are fixed numbers, not read
                // from the image, and any other type sends an empty thumbnail list.
                if (type.startsWith("image/")) addJsonObject {
                    put("url", publicUrl("files/$name"))
                    put("width", 200); put("height", 400); put("real_width", 4); put("real_height", 4)
                }
            }
        }, null, null)
    }

    /** The fields and clickable controls, in the order `screen` numbers them. */
    private val numberedMatcher = hasClickAction() or hasSetTextAction()

    /**
     * The nodes in tree order; screen prints them from 1, so #1 is index 0.
     */
    private fun controls(): List<SemanticsNode> = rule.onAllNodes(numberedMatcher).fetchSemanticsNodes()

    private fun numbered(target: String): SemanticsNodeInteraction {
        // For #3, n is 3 and the node at index 2 is returned. The count is taken again here, so a
        // number printed before the screen changed may now point at another control or fail the
        // range check.
        val n = target.removePrefix("#").toInt()
        check(n in 1..controls().size) { "no control $target; `screen` numbers ${controls().size}" }
        return rule.onAllNodes(numberedMatcher)[n - 1]
    }

    private fun describe(node: SemanticsNode): String {
        val c = node.config
        // A node with the Password property is a password field, any other node with editable text
        // a field, and the rest are controls.
        val kind = if (c.getOrNull(SemanticsProperties.Password) != null) "password field"
            else if (SemanticsProperties.EditableText in c) "field" else "control"
        // The names come from the node's own texts and content descriptions.
        val names = c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            c.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        // Only an unnamed node is described by up to three texts found below it, so an unlabelled
        // row still gets a hint.
        val inside = if (names.isNotEmpty()) "" else {
            val texts = mutableListOf<String>()
            fun visit(n: SemanticsNode) { n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }; n.children.forEach(::visit) }
            node.children.forEach(::visit)
            texts.take(3).joinToString(" / ") { "\"$it\"" }.let { if (it.isEmpty()) "" else " containing $it" }
        }
        // A non-empty field value and a toggle state in lower case (on, off or indeterminate)
        // follow the name.
        val value = c.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }?.let { " = \"$it\"" }.orEmpty() +
            c.getOrNull(SemanticsProperties.ToggleableState)?.let { " ${it.name.lowercase()}" }.orEmpty()
        // The centre in root coordinates: a control 100 wide whose left edge is at 20 reports x as
        // 70.
        val at = node.boundsInRoot.center.let { " at ${it.x.toInt()},${it.y.toInt()}" }
        return "$kind ${if (names.isEmpty()) "(no text)" else names.joinToString(" / ") { "\"$it\"" }}$inside$value$at"
    }

    @OptIn(ExperimentalTestApi::class)
    private fun tap(target: String) {
        // #N picks a numbered control; anything else is looked up by text through node, which
        // waits up to ten seconds.
        val control = if (target.startsWith("#")) numbered(target) else {
            val text = unquote(target)
            // A node matches as a link when one of its link annotations has the target as its URL
            // or as the words it spans.
            val link = SemanticsMatcher("has a link \"$text\"") { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { s -> s.getLinkAnnotations(0, s.length).any { it.matches(s.text, text) } }
            }
            val named = hasText(text) or hasContentDescription(text)
            // A clickable node with the text comes first; otherwise any node named by it, or one
            // holding such a link, is taken.
            val control = node(text, clickable = true, orElse = named or link)
            val node = control.fetchSemanticsNode()
            // A node not named by the text was found only through its link, so only the link is
            // clicked and not the whole text.
            if (!named.matches(node)) {
                control.performFirstLinkClick { it.matches(node.config[SemanticsProperties.Text].joinToString("") { s -> s.text }, text) }
                return
            }
            if (!hasClickAction().matches(node)) {
                // A text inside a control (a row, a menu): the touch on it reaches the control.
                if (hasAnyAncestor(hasScrollAction()).matches(node)) control.performScrollTo()
                // A touch at the node's centre; performClick would need a click action on the node
                // itself.
                control.performTouchInput { click() }
                return
            }
            // A clickable node named by the text falls through to the scroll and click below.
            control
        }
        // As a person does, bring the control into view first.
        if (hasAnyAncestor(hasScrollAction()).matches(control.fetchSemanticsNode())) control.performScrollTo()
        control.performClick()
    }

    /**
     * Only URL links are compared by address; any link also matches by the text it spans.
     */
    private fun androidx.compose.ui.text.AnnotatedString.Range<LinkAnnotation>.matches(text: String, name: String) =
        (item as? LinkAnnotation.Url)?.url == name || text.substring(start, end) == name

    /** `swipe up|down [TEXT]`: on the scrolling list or screen (the one showing TEXT), or the whole screen. */
    private fun swipe(args: Pair<String, String>) {
        // With a text, the first scrollable node that contains it, as a substring, is swiped;
        // without one, or when none matches, the first root is swiped.
        val (direction, text) = args
        var matcher = hasScrollAction()
        if (text.isNotEmpty()) matcher = matcher and hasAnyDescendant(hasText(unquote(text), substring = true))
        val lists = rule.onAllNodes(matcher)
        val target = if (lists.fetchSemanticsNodes().isNotEmpty()) lists[0] else rule.onAllNodes(isRoot())[0]
        // A direction other than up or down fails only inside the touch input.
        target.performTouchInput { if (direction == "up") swipeUp() else if (direction == "down") swipeDown() else error("swipe up|down") }
    }

    private fun node(text: String, clickable: Boolean = false, editable: Boolean = false, orElse: SemanticsMatcher? = null): SemanticsNodeInteraction {
        // An exact match on text or content description; clickable and editable narrow it to
        // controls or fields.
        var matcher = hasText(text) or hasContentDescription(text)
        if (clickable) matcher = matcher and hasClickAction()
        if (editable) matcher = matcher and hasSetTextAction()
        val nodes = rule.onAllNodes(matcher)
        // orElse is a wider fallback, used only when nothing matches the narrow matcher.
        val others = orElse?.let { rule.onAllNodes(it) }
        fun found() = nodes.fetchSemanticsNodes().isNotEmpty() || others?.fetchSemanticsNodes()?.isNotEmpty() == true
        // As a person would, wait a while for the control to show (the app loads over the network).
        val end = System.currentTimeMillis() + 10_000
        // Waiting goes through pause, so the app's clocks move on while the screen loads.
        while (!found() && System.currentTimeMillis() < end) pause(100)
        check(found()) { "no ${if (editable) "field" else "control"} \"$text\"; the screen shows ${texts().joinToString(" | ")}" }
        // Narrow matches win over the fallback, and within either the first node in tree order is
        // taken.
        return if (nodes.fetchSemanticsNodes().isNotEmpty()) nodes[0] else others!![0]
    }

    private fun pause(millis: Long) {
        val start = System.currentTimeMillis()
        val appStart = rule.mainClock.currentTime
        // Three starting points: real time, the compose clock and the device's uptime clock.
        val deviceStart = SystemClock.uptimeMillis()
        do {
            // At most 50 ms per sleep and never past the end. For pause(100), if the first round
            // took 70 ms both clocks move to 70, the next round brings them to 100 and the loop
            // stops; they are only ever moved forward.
            Thread.sleep(maxOf(0, minOf(50, start + millis - System.currentTimeMillis())))
            // As on a device, the app's timers go on while time passes, by the time that really
            // passed (on a slow machine a loop takes longer than its sleep): the screens' effects
            // wait on the rule's test dispatcher, the app's handlers and delays on the device's
            // clock, and both move only when told.
            val passed = minOf(System.currentTimeMillis() - start, millis)
            (appStart + passed - rule.mainClock.currentTime).let { if (it > 0) rule.mainClock.advanceTimeBy(it) }
            (deviceStart + passed - SystemClock.uptimeMillis()).let { if (it > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(it)) }
            // Idling between rounds lets the work released by the clocks finish; while playing,
            // device also answers what that work started.
            rule.waitForIdle()
            if (playing) device()
        } while (passed < millis)
    }

    private fun shot(file: File) {
        // Captures the first root node and writes it as PNG, creating parent directories first;
        // PNG is lossless, so the quality of 100 does not matter.
        val bitmap = rule.onAllNodes(isRoot())[0].captureToImage().asAndroidBitmap()
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out.println("saved ${file.absolutePath}")
    }

    /**
     * The shadow through which notifications are read and switched on or off.
     */
    private fun notifications() = shadowOf(rule.activity.getSystemService(NotificationManager::class.java))

    /**
     * The device's side: the activities the app started (its own ones are opened, others' are
     * printed, pickers wait for `pick`), the notifications it posted, the prompts it shows and the
     * logins it saved; answers given ahead (`biometric`, `permission`, `pick`) are given now.
     */
    private fun device() {
        // Takes every intent started since the last call, so each is handled only once.
        val started = generateSequence { shadowOf(rule.activity.application).nextStartedActivity }.toList().asReversed()
        for (intent in started) when {
            // An activity of the app's own package is created and set up here, because under
            // Robolectric a start does not run it; keeping it in opened lets its permission
            // requests be answered.
            intent.component?.packageName == rule.activity.packageName -> {
                out.println("the app opened ${intent.component!!.shortClassName}")
                @Suppress("UNCHECKED_CAST")
                opened += Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            }
            // The system's permission dialog: answered by `permission`.
            intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS -> Unit
            // Picker intents queue until a pick step answers the oldest.
            intent.action in PICKERS -> { pickers += intent; out.println("the app opened a picker: ${intentText(intent)}") }
            else -> out.println("the app started: ${intentText(intent)}")
        }
        // allNotifications lists a notification on every call, so reported makes each one print
        // once.
        for (n in notifications().allNotifications) if (reported.add(n)) {
            out.println("notification: \"${shadowOf(n).contentTitle}\" \"${shadowOf(n).contentText}\"")
        }
        // A change since the last look is a login the app saved; a password-manager step updates
        // savedLogin itself, so it prints nothing here.
        if (ShadowPasswordManager.saved != savedLogin) {
            savedLogin = ShadowPasswordManager.saved
            out.println("the password manager saved the login of ${savedLogin?.first}")
        }
        // A passed or cancelled prompt closes; a failed one stays for another try.
        val prompt = ShadowBiometricPrompt.getCurrentPrompt()
        if (prompt != null) when (biometricAnswer) {
            // With no answer given, the prompt is reported once and left open.
            null -> if (reported.add(prompt)) out.println("the app shows a biometric prompt (answer: biometric pass|fail|cancel)")
            else -> {
                when (biometricAnswer) {
                    "pass" -> ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
                    "fail" -> ShadowBiometricPrompt.failCurrentSessionOnce()
                    else -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
                }
                out.println("biometric prompt: $biometricAnswer")
                // Cleared after use, so a second prompt waits for another biometric step.
                biometricAnswer = null
            }
        }
        // The main activity and every opened one are checked, since the request belongs to
        // whichever activity asked.
        for (activity in listOf(rule.activity) + opened) {
            val request = shadowOf(activity).lastRequestedPermission ?: continue
            if (request in answeredPermissions) continue
            val allow = permissionAnswer
            // Without an answer the request is reported once and stays open until a permission
            // step.
            if (allow == null) {
                if (reported.add(request)) out.println("the app asks for ${request.requestedPermissions.joinToString()} (answer: permission allow|deny)")
                continue
            }
            answeredPermissions += request
            // One permission step answers one request.
            permissionAnswer = null
            val app = shadowOf(rule.activity.application)
            if (allow) app.grantPermissions(*request.requestedPermissions) else app.denyPermissions(*request.requestedPermissions)
            // Granting POST_NOTIFICATIONS also turns the shadow's notification switch on, which
            // the grant alone leaves off.
            if (allow && Manifest.permission.POST_NOTIFICATIONS in request.requestedPermissions) notifications().setNotificationsEnabled(true)
            val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size) { result })
            // As the system answers its dialog: the activity may then ask again (it ignores a request while one is open).
            ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode), ClassParameter.from(Intent::class.java, answer))
            out.println("permission ${if (allow) "allowed" else "denied"}: ${request.requestedPermissions.joinToString()}")
        }
        val file = pickAnswer
        if (file != null && pickers.isNotEmpty()) {
            // Only the oldest waiting picker is answered, and the pick answer is used up.
            val picker = pickers.removeAt(0)
            pickAnswer = null
            // The camera gets no data back; the photo is copied to the output URI the app passed
            // in EXTRA_OUTPUT.
            val answer = if (picker.action == MediaStore.ACTION_IMAGE_CAPTURE) {
                // The camera writes its photo where the app asked.
                val output = picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
                rule.activity.contentResolver.openOutputStream(output)!!.use { o -> file.inputStream().use { it.copyTo(o) } }
                Intent()
            } else {
                // Other pickers get a content URI under PICKED named after the file, served from
                // the file's bytes through the registered provider and supplier.
                val picked = Uri.parse("content://$PICKED/${file.name}")
                Robolectric.setupContentProvider(AppTest.PickedFiles::class.java, PICKED)
                shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(picked) { file.inputStream() }
                Intent().setData(picked)
            }
            // The result goes back to the activity as the answer to that picker's request.
            shadowOf(rule.activity).receiveResult(picker, Activity.RESULT_OK, answer)
            out.println("picked ${file.absolutePath}")
        }
        // Idle, so the app has acted on every answer before the screen is read.
        rule.waitForIdle()
    }

    /** A push with the data `KEY=VALUE ...` (and a notification part, `notification.title=`, `notification.body=`) reaches the app's messaging service. */
    private fun push(pairs: List<String>) {
        // A new service is created and set up for each push.
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        // push a=1 notification.title=Hi gives the data a=1 and a notification titled Hi with a
        // null body; a repeated key keeps its last value.
        val (shown, data) = pairs.associate { it.substringBefore('=') to it.substringAfter('=', "") }.entries.partition { it.key.startsWith("notification.") }
        // With no notification keys, the message has no notification part.
        val notification = shown.associate { it.key.removePrefix("notification.") to it.value }.takeIf { it.isNotEmpty() }
        service.onMessageReceived(RemoteMessage(data.associate { it.key to it.value }, notification?.let { RemoteMessage.Notification(it["title"], it["body"]) }))
    }

    /** Follows [link] as a browser would (a GET), and prints the page's answer. */
    private fun follow(link: String) {
        val connection = URI(link).toURL().openConnection() as HttpURLConnection
        // A status below 400 reads the body, any other the error stream, so an error page is
        // printed too.
        val body = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
        out.println("followed $link: ${connection.responseCode} $body")
    }

    /** The care team's side of the chat of the person signed in (the last chat session), or of the first channel. */
    private fun team(args: Pair<String, String>) {
        val chat = AppTest.server.chat
        // The channel of the patient whose chat user opened the last session in the map, else the
        // first channel; with no channels at all this fails.
        val channel = AppTest.server.state.locked {
            val user = chat.sessions.values.lastOrNull()?.userId
            patients.firstOrNull { it.sendbirdUserId == user }?.sendbirdChannel ?: chat.channels.keys.first()
        }
        // The newest agent message with exactly this text; edits and deletes fail when there is
        // none.
        fun teamMessage(text: String) = AppTest.server.state.locked {
            chat.messagesOf(channel).last { it.senderId == chat.agentId && it.text == text }.id
        }
        val (action, rest) = args
        // For team edits "Hello" "Hello again", firstWord takes the quoted old text and unquote
        // strips the new one; a file with an unknown type is sent as application/pdf.
        when (action) {
            "says" -> chat.postAsAgent(channel, unquote(rest))
            "sends" -> File(unquote(rest)).let { teamSendsFile(channel, it.name, URLConnection.guessContentTypeFromName(it.name) ?: "application/pdf", it.readBytes()) }
            "edits" -> firstWord(rest).let { (old, new) -> chat.editAsAgent(channel, teamMessage(unquote(old)), unquote(new)) }
            "deletes" -> chat.deleteAsAgent(channel, teamMessage(unquote(rest)))
            else -> error("team says|sends|edits|deletes")
        }
    }

    private fun intentText(intent: Intent): String {
        // An intent wrapped in EXTRA_INTENT, as in a chooser, is printed after the outer one,
        // recursively.
        val inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.let { " with ${intentText(it)}" }.orEmpty()
        val extras = intent.extras?.let { b ->
            b.keySet().filter { it != Intent.EXTRA_INTENT }.joinToString(", ") { key -> "$key=${text(b, key)}" }
        }?.takeIf { it.isNotEmpty() }?.let { " extras: $it" }.orEmpty()
        // Action, data, type and the selector's categories, then the other extras, then the
        // wrapped intent.
        return listOfNotNull(intent.action, intent.dataString, intent.type, intent.selector?.let { "selector ${it.categories}" }).joinToString(" ") + extras + inner
    }

    /**
     * Arrays print their items in brackets, one recipient as [x]; anything else through toString,
     * so a null value prints null.
     */
    @Suppress("DEPRECATION")
    private fun text(extras: Bundle, key: String): String = when (val v = extras.get(key)) {
        is Array<*> -> v.joinToString(prefix = "[", postfix = "]")
        else -> v.toString()
    }

    companion object {
        /**
         * The authority used both to register PickedFiles and to build picked URIs, so the two
         * must match.
         */
        const val PICKED = "start.picked"
        /**
         * Intents that wait for a pick step; image capture is answered by writing the file, the
         * rest with a content URI.
         */
        private val PICKERS = setOf(
            Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, MediaStore.ACTION_PICK_IMAGES,
            MediaStore.ACTION_IMAGE_CAPTURE,
        )

        /** [line]'s first word (or "quoted words") and the rest. */
        fun firstWord(line: String): Pair<String, String> =
            if (line.startsWith("\"") && line.indexOf('"', 1) > 0) line.substring(1, line.indexOf('"', 1)) to line.substring(line.indexOf('"', 1) + 1).trim()
            else line.substringBefore(' ') to line.substringAfter(' ', "").trim()

        /** The words of [line]; quotes (" or ') keep spaces in a word and are dropped. */
        fun words(line: String): List<String> {
            val words = mutableListOf<String>()
            val word = StringBuilder()
            var quote: Char? = null
            var inWord = false
            // For a "b c" '' the words are a, b c and an empty word; x"y z" gives the single word
            // xy z.
            for (c in line) when {
                // Inside quotes every character is kept, spaces and the other quote mark included,
                // until the same quote closes.
                quote != null -> if (c == quote) quote = null else word.append(c)
                // A quote starts a word even when nothing follows, which is how '' becomes an
                // empty word.
                c == '"' || c == '\'' -> { quote = c; inWord = true }
                c.isWhitespace() -> { if (inWord) words += word.toString(); word.clear(); inWord = false }
                else -> { word.append(c); inWord = true }
            }
            // The last word has no whitespace after it, so it is added here.
            if (inWord) words += word.toString()
            return words
        }

        /**
         * Strips one pair of double quotes only when both ends have one; single quotes and a lone
         * quote are left as they are.
         */
        private fun unquote(text: String) = if (text.length >= 2 && text.startsWith("\"") && text.endsWith("\"")) text.substring(1, text.length - 1) else text
    }
}
