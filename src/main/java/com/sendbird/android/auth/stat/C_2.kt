/*
 * Turns WebSocket connection events into stats by stepping a state machine and buffering what each
 * new state yields. The event methods are synchronized on the instance, so callbacks from
 * different threads change the state one at a time. Every transition goes through moveTo, which
 * collects the new state's stats and drops failed or disconnected attempts back to idle. The
 * buffer reaches the stat manager only on flush.
 */
package com.sendbird.android.auth.stat

import app.net.config.DnsFallbackState
import com.sendbird.android.exception.SendbirdConnectionCanceledException
import com.sendbird.android.exception.SendbirdException
import commands.LoginCommand
import logging.Logger2

/**
 * Follows one WebSocket connection through [ConnectionState] (idle, started, opened, connected,
 * failed, disconnected) and hands the stats the states make to [statManager] when a state
 * flushes them. [hostUrl] is the WebSocket host the stats name.
 */
internal class C_2(
    private val statManager: StatManager,
    private val hostUrl: String = ""
) : B_2 {
    /**
     * Starts idle. Only reset and moveTo write it.
     */
    private var state: ConnectionState = ConnectionState.IdleState()
    private val stats = mutableListOf<Stat>()
    private var sessionKey: String? = null

    /**
     * Set right before a reconnect attempt opens the socket, so the attempt starts here. A
     * connection still taken for open (its end was never reported) is dropped without a stat.
     */
    @Synchronized
    override fun setSessionKey(accessToken: String?) {
        sessionKey = accessToken
        // An idle state is reused. Any other state is replaced by a fresh idle one before connect,
        // so the new attempt always begins from idle.
        val idle = state as? ConnectionState.IdleState ?: ConnectionState.IdleState()
        moveTo(idle.connect(hostUrl))
    }

    @Synchronized
    override fun onDnsFallback(value: DnsFallbackState?) {
        val current = state
        // Only a started attempt moves to opened here, carrying the DNS result along. The call is
        // ignored in any other state.
        if (current is ConnectionState.ConnectionStarted) {
            moveTo(current.toWsOpened(value))
        }
    }

    @Synchronized
    override fun handle(value: LoginCommand) {
        // A login result that arrives before the attempt counts as opened is dropped.
        val current = state as? ConnectionState.WsOpened ?: return
        when (value) {
            is LoginCommand.Success -> moveTo(current.toConnected())
            is LoginCommand.Failure -> moveTo(current.toConnectionFailed(value.exception))
        }
    }

    @Synchronized
    override fun onError(e: SendbirdException) {
        // A started or opened attempt fails, and a connected socket becomes a disconnect with the
        // error's code and message (null becomes ""). In any other state, such as idle, the error
        // records nothing.
        when (val current = state) {
            is ConnectionState.ConnectionStarted -> moveTo(current.toConnectionFailed(e))
            is ConnectionState.WsOpened -> moveTo(current.toConnectionFailed(e))
            is ConnectionState.Connected -> moveTo(current.toDisconnected(e.code, e.message ?: ""))
            else -> Unit
        }
    }

    @Synchronized
    override fun onDisconnected(code: Int, message: String?) {
        val current = state as? ConnectionState.Connected ?: return
        moveTo(current.toDisconnected(code, message ?: ""))
    }

    /**
     * An attempt cut short (the app went to the background) counts as a failed one.
     */
    @Synchronized
    override fun onCancelled() {
        // Goes through onError, so a cancel while connected is recorded as a disconnect carrying
        // the cancel's code.
        onError(SendbirdConnectionCanceledException("The connection attempt was cancelled."))
    }

    /**
     * A refreshed session starts a new connection, with a new id and trial count.
     */
    @Synchronized
    override fun onRefreshed() {
        reset()
    }

    @Synchronized
    override fun reset() {
        // Skips moveTo, so nothing is logged or collected. Stats already buffered stay until the
        // next flush.
        state = ConnectionState.IdleState()
    }

    @Synchronized
    override fun addStat(stat: Stat) {
        stats += stat
    }

    @Synchronized
    override fun flush() {
        // Walking a copy means that a stat added while the manager appends (the lock is reentrant)
        // lands in the emptied buffer, not in the list being read.
        val collected = stats.toList()
        stats.clear()
        collected.forEach { statManager.append(it) }
    }

    private fun moveTo(next: ConnectionState) {
        // Logged before the assignment, so the first name is the state being left.
        Logger2.verbose("ws stat state: ${state.getStateName()} -> ${next.getStateName()}")
        state = next
        next.collectStats(this)
        // Failed and disconnected states end the attempt; the next one starts from idle.
        state = when (next) {
            is ConnectionState.ConnectionFailed -> next.toIdle()
            is ConnectionState.Disconnected -> next.toIdle()
            else -> next
        }
    }
}
