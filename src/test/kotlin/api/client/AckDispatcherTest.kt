/*
 * Tests how AckDispatcher settles the commands added to it. Each command registers a callback that
 * stores its ApiResult under the command id. Acks are fed to ackReceived, socket loss to
 * socketDisconnected and shutdown to cancelAll. Each test then checks which ids hold a success,
 * which hold an ack-timeout error, and which hold nothing.
 */
package api.client

import android.app.Application
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth2.AuthContext
import app.auth2.NetworkStateMonitor
import app.command.CommandType
import app.sdk.MainSdkInfo
import app.sdk.PlatformType
import app.sdk.ProductType
import app.sendbird.util.ApiResult
import com.google.gson.JsonObject
import com.sendbird.android.exception.SendbirdAckTimeoutException
import commands.ReceiveSBCommand
import commands.SendSBCommand
import listeners.ListenerRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.ConcurrentHashMap

/** How the chat client's commands end: by their ack, a later READ ack, a timeout or a dropped socket. */
@RunWith(AndroidJUnit4::class)
class AckDispatcherTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A full AuthContext over the test application; its dataStore supplies the ack timeout the
     * dispatcher reads.
     */
    private val context = AuthContext(
        app, "app-id", null, false, false,
        NetworkStateMonitor(app.getSystemService(ConnectivityManager::class.java)!!), true,
        MainSdkInfo(ProductType.CHAT, PlatformType.ANDROID, "4.0.0"), ListenerRegistry(),
    )
    private val dispatcher = AckDispatcher(context)
    /**
     * A concurrent map, because results may arrive off the test thread; the timeout test polls for
     * them.
     */
    private val results = ConcurrentHashMap<String, ApiResult>()

    /**
     * The smallest command the dispatcher accepts: a type, an id, an empty body and the
     * cancel-on-disconnection flag.
     */
    private class Sent(type: CommandType, id: String, override val isCancelOnSocketDisconnection: Boolean = false) :
        SendSBCommand(type, id) {
        override fun getBody() = JsonObject()
    }

    private fun send(type: CommandType, id: String, cancelOnDisconnect: Boolean = false) =
        dispatcher.add(Sent(type, id, cancelOnDisconnect)) { results[id] = it }

    /**
     * An ack whose req_id names the command it answers.
     */
    private fun ack(type: CommandType, id: String) = object : ReceiveSBCommand(type, """{"req_id":"$id"}""") {}

    /**
     * False both when no result exists yet and when the result is of another kind.
     */
    private fun timedOut(id: String) = (results[id] as? ApiResult.ApiError)?.exception is SendbirdAckTimeoutException

    @Test
    fun anUnackedCommandTimesOutAndItsAckCompletesAnother() {
        // Set to the smallest value so command 1 ends well inside the 5 s polling window below.
        context.dataStore.ackTimeout = 1
        send(CommandType.MESG, "1")
        send(CommandType.MESG, "2")
        // An exact req_id match reports true and completes command 2 only.
        assertTrue(dispatcher.ackReceived(ack(CommandType.MESG, "2")))
        val end = System.currentTimeMillis() + 5_000
        // Polls every 50 ms for at most 5 s, waiting for the timeout to fill command 1's slot.
        while (results["1"] == null && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(timedOut("1"))
        assertTrue(results["2"] is ApiResult.ApiSuccess)
    }

    @Test
    fun aReadAckAlsoCompletesOlderReadsAndNewerOnesWait() {
        listOf("103", "104", "106").forEach { send(CommandType.READ, it) }
        // No READ 105 is pending, so the call returns false. Even so, 103 and 104 are below 105
        // and succeed, while 106 stays pending.
        assertFalse(dispatcher.ackReceived(ack(CommandType.READ, "105")))
        assertEquals(setOf("103", "104"), results.keys)
        assertTrue(results.values.all { it is ApiResult.ApiSuccess })
    }

    @Test
    fun aDroppedSocketFailsOnlyTheCommandsThatCancelOnDisconnection() {
        send(CommandType.MESG, "7", cancelOnDisconnect = true)
        send(CommandType.MESG, "8")
        // Only command 7 asked to be cancelled on disconnection, so only it fails, with an
        // ack-timeout error.
        dispatcher.socketDisconnected()
        assertTrue(timedOut("7"))
        assertFalse(results.containsKey("8"))
        // cancelAll then fails command 8, the one left pending, in the same way.
        dispatcher.cancelAll()
        assertTrue(timedOut("8"))
    }
}
