/*
 * Keeps the socket connection checked with a ping and pong cycle. A periodic ping timer calls
 * onPingTimeout, which sends a ping unless there has been recent activity, and each ping arms a
 * one-shot pong timer. Any activity reported through onActive records the time and cancels the
 * pong timer. If no activity arrives before the pong timer fires, onPongTimedOut receives a
 * network exception. The running flag, set by start and cleared by stop, decides whether a ping
 * may arm a pong timer.
 */
package api.client

import app.auth2.AuthContext
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdNetworkException
import commands.PingCommand
import logging.LogCategory
import logging.Logger2
import timer.PeriodicTask
import java.util.concurrent.atomic.AtomicBoolean

class Pinger(
    private val context: AuthContext,
    private val pingInterval: Int,
    private val pongTimeout: Int,
    private val send: (PingCommand) -> Unit,  // It can throw SendbirdException.
    private val onPongTimedOut: (SendbirdNetworkException) -> Unit
) {
    /**
     * This starts at 0, so without any activity the elapsed time is huge and a ping is never
     * skipped.
     */
    private var lastActiveAt: Long = 0
    private var pingTimer: PeriodicTask? = null
    private var pongTimer: PeriodicTask? = null
    /**
     * The first tick after each start sends a ping even when there was recent activity.
     */
    private val firstPingPending = AtomicBoolean(true)
    private val running = AtomicBoolean(false)

    private fun sendPing(forcedPing: Boolean) {
        // With pingInterval 15000 and the last activity 14700 ms ago, diff is 15200, so the ping
        // is sent. With the last activity 14000 ms ago, diff is 14500, so the ping is skipped.
        val diff = System.currentTimeMillis() - this.lastActiveAt + 500  // Ignore the delay of 0.5 sec.
        if (!forcedPing && diff < pingInterval) {
            Logger2.info(LogCategory.PINGER, "-- skip sendPing interval=$pingInterval, diff=$diff")
            return
        }
        Logger2.info(LogCategory.PINGER, "[Pinger] sendPing(forcedPing: $forcedPing)")
        val command = PingCommand(context.isForeground)
        try {
            send.invoke(command)  // It can throw SendbirdException
        } catch (e: SendbirdException) {
            Logger2.error("Failed to send ping. e = $e")
        }
        // This runs even when the send threw. A failed send therefore still ends in a pong timeout
        // unless activity arrives first.
        startPongTimer()
    }

    private fun onPingTimeout(timer: PeriodicTask?) {
        Logger2.info(LogCategory.PINGER, ">> Pinger::onTimeout(timer : $pingTimer)")
        val forcedPing = firstPingPending.getAndSet(false)
        sendPing(forcedPing)
    }

    @Synchronized
    private fun startPongTimer() {
        // Checking this under the same lock as stop keeps a ping that was already in progress from
        // arming a timer after stop.
        if (!running.get()) {
            Logger2.info(LogCategory.PINGER, "++ exit startPongTimer(), PingTimer is not running")
            return
        }
        Logger2.info(LogCategory.PINGER, "++ startPongTimer() pongTimer: $pongTimer")
        pongTimer = PeriodicTask("pong", pongTimeout) { onPongTimeout(it) }

        pongTimer?.schedule()
    }

    private fun onPongTimeout(timer: PeriodicTask?) {
        Logger2.info(LogCategory.PINGER, "[Pinger] sendPing timeout")
        onPongTimedOut.invoke(SendbirdNetworkException("sendPing timed out."))
    }

    @Synchronized
    private fun stopPongTimer() {
        Logger2.info(LogCategory.PINGER, "++ stopPongTimer() pongTimer: $pongTimer")

        pongTimer?.cancel(true)
        pongTimer = null
    }

    fun onActive() {
        Logger2.info(LogCategory.PINGER, ">> Pinger::onActive()")
        // Any activity stops the Pong Timer.
        lastActiveAt = System.currentTimeMillis()
        // Any received traffic counts as the pong, so the timer is cancelled without waiting for a
        // specific reply.
        stopPongTimer()
    }

    @Synchronized
    fun start() {
        Logger2.info(LogCategory.PINGER, "[Pinger] start()")
        // Reset the flag if Ping has been called before.
        firstPingPending.set(true)
        // Calling start again cancels the old ping timer and any pong timer before new ones are
        // made.
        if (pingTimer != null) {
            pingTimer?.let {
                it.cancel()
                stopPongTimer()
            }
        }
        running.set(true)
        pingTimer =
            PeriodicTask("c-ping", 0L, pingInterval, true, { onPingTimeout(it) })
        pingTimer?.start()
    }

    @Synchronized
    fun stop() {
        Logger2.info(
            LogCategory.PINGER,
            "[Pinger] stop ${pingTimer ?: "timer is null"}"
        )
        // The flag is cleared first, so a ping that is still running cannot arm a new pong timer.
        running.set(false)
        pingTimer?.cancel()
        stopPongTimer()
    }
}
