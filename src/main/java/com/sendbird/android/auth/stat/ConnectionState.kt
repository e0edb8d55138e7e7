/*
 * Models one WebSocket connection attempt as a chain of immutable states, each holding a data
 * record and offering transition methods that return the next state. The path runs idle, started,
 * socket opened, then connected or failed, then back to idle, with connected also leading to
 * disconnected and from there back to idle. Each transition copies the fields forward and measures
 * latencies with Clock.now() against the start time captured in connect(). collectStats logs the
 * state and, for the connected, failed and disconnected states, turns the data into a Stat for
 * WebSocketStatCollector; the failed and disconnected states also flush the collector. A failure
 * keeps its connection id and raises the trial count on its way back to idle, while a disconnect
 * starts over with a new id.
 */
package com.sendbird.android.auth.stat

import app.net.config.DnsFallbackState
import com.sendbird.android.exception.SendbirdException
import logging.Logger2
import app.sendbird.util.Clock
import java.util.UUID

internal sealed interface ConnectionState {

    fun getStateName(): String

    /**
     * IdleState, ConnectionStarted and WsOpened only log here; the other three states also add a
     * Stat to the collector.
     */
    fun collectStats(stateCollector: WebSocketStatCollector): Unit

    /**
     * Initial state, or after ConnectionFailed or Disconnected
     */
    class IdleState(
        private val data: IdleStatData? = null
    ) : ConnectionState {

        override fun getStateName(): String {
            return ConnectionStateUtils.stateNameOf(this)
        }

        override fun collectStats(stateCollector: WebSocketStatCollector) {
            ConnectionStateUtils.logStateChange(this, stateCollector)
        }

        /**
         * New connection attempt started
         */
        fun connect(
            hostUrl: String
        ): ConnectionStarted {
            // A retry reuses the stored id so every trial of one connection shares it; an idle
            // state without data gets a random UUID.
            val connectionId = data?.connectionId ?: UUID.randomUUID().toString()
            // The first attempt counts as trial 1. After ConnectionFailed.toIdle the stored count
            // is already raised, so the second try carries 2.
            val accumulatedTrial = data?.accumulatedTrial ?: 1
            // The host comes from the argument, not from the idle data, so a retry may target a
            // different host under the same id.
            val connectionStartedStatData = ConnectionStartedStatData(
                hostUrl = hostUrl,
                connectionId = connectionId,
                connectionStartedAt = Clock.now(),
                accumulatedTrial = accumulatedTrial
            )
            return ConnectionStarted(connectionStartedStatData)
        }
    }

    data class ConnectionStarted(private val data: ConnectionStartedStatData) : ConnectionState {

        override fun getStateName(): String {
            return ConnectionStateUtils.stateNameOf(this)
        }

        override fun collectStats(stateCollector: WebSocketStatCollector) {
            ConnectionStateUtils.logStateChange(this, stateCollector)
        }

        /**
         * WebSocket opened
         */
        fun toWsOpened(dnsLookUpResult: DnsFallbackState?): WsOpened {
            val webSocketOpenedTime = Clock.now()
            // Elapsed time since connect(): for example, a start at 1000 and an open at 1250 give
            // 250, in the unit Clock.now() returns.
            val webSocketOpenedLatency = webSocketOpenedTime - data.connectionStartedAt

            val wsOpenedStatData = WsOpenedStatData(
                hostUrl = data.hostUrl,
                connectionId = data.connectionId,
                connectionStartedAt = data.connectionStartedAt,
                accumulatedTrial = data.accumulatedTrial,
                webSocketOpenedLatency = webSocketOpenedLatency,
                dnsLookUpResult = dnsLookUpResult
            )
            return WsOpened(wsOpenedStatData)
        }

        /**
         * WebSocket connection failed
         */
        fun toConnectionFailed(error: SendbirdException): ConnectionFailed {
            val webSocketFailedTime = Clock.now()
            // No socket was opened, so the time until failure goes into the webSocketOpenedLatency
            // field and logiReceivedLatency stays null.
            val webSocketFailedLatency = webSocketFailedTime - data.connectionStartedAt

            val connectionFailedStatData = ConnectionFailedStatData(
                hostUrl = data.hostUrl,
                connectionId = data.connectionId,
                connectionStartedAt = data.connectionStartedAt,
                accumulatedTrial = data.accumulatedTrial,
                webSocketOpenedLatency = webSocketFailedLatency,
                logiReceivedLatency = null,
                e = error
            )

            return ConnectionFailed(connectionFailedStatData)
        }
    }

    data class WsOpened(private val data: WsOpenedStatData) : ConnectionState {

        override fun getStateName(): String {
            return ConnectionStateUtils.stateNameOf(this)
        }

        override fun collectStats(stateCollector: WebSocketStatCollector) {
            ConnectionStateUtils.logStateChange(this, stateCollector)
        }

        /**
         * LOGI received
         */
        fun toConnected(): Connected {
            val logiReceivedTime = Clock.now()
            // Measured from the attempt's start, not from the socket opening, so it includes the
            // open time: a start at 1000, an open at 1250 and LOGI at 1400 give 400.
            val logiReceivedLatency = logiReceivedTime - data.connectionStartedAt

            val connectedStatData = ConnectedStatData(
                hostUrl = data.hostUrl,
                connectionId = data.connectionId,
                connectionStartedAt = data.connectionStartedAt,
                accumulatedTrial = data.accumulatedTrial,
                webSocketOpenedLatency = data.webSocketOpenedLatency,
                logiReceivedLatency = logiReceivedLatency,
                dnsLookUpResult = data.dnsLookUpResult,
            )
            return Connected(connectedStatData)
        }

        /**
         * LOGI failed or not received
         */
        fun toConnectionFailed(error: SendbirdException): ConnectionFailed {
            val logiReceivedTime = Clock.now()
            // As in toConnected, this latency runs from the attempt's start to the moment of
            // failure.
            val logiReceivedLatency = logiReceivedTime - data.connectionStartedAt

            val connectionFailedStatData = ConnectionFailedStatData(
                hostUrl = data.hostUrl,
                connectionId = data.connectionId,
                connectionStartedAt = data.connectionStartedAt,
                accumulatedTrial = data.accumulatedTrial,
                webSocketOpenedLatency = data.webSocketOpenedLatency,
                logiReceivedLatency = logiReceivedLatency,
                e = error
            )

            return ConnectionFailed(connectionFailedStatData)
        }
    }

    /**
     * Ends a failed attempt; toIdle leads into the retry path with the same id.
     */
    data class ConnectionFailed(private val data: ConnectionFailedStatData) : ConnectionState {

        private fun toStat(): Stat? {
            // Without a positive start time and a positive open latency no stat is made, so an
            // attempt whose measured latency is 0 goes unreported.
            if (data.connectionStartedAt <= 0 || data.webSocketOpenedLatency <= 0) return null
            // The error code and description come from the exception's code and message.
            return WebSocketConnectionStat(
                connectionId = data.connectionId,
                hostUrl = data.hostUrl,
                success = false,
                webSocketOpenedLatency = data.webSocketOpenedLatency,
                accumulatedTrial = data.accumulatedTrial,
                logiReceivedLatency = data.logiReceivedLatency,
                errorCode = data.e.code,
                errorDescription = data.e.message
            )
        }

        override fun getStateName(): String {
            return ConnectionStateUtils.stateNameOf(this)
        }

        override fun collectStats(stateCollector: WebSocketStatCollector) {
            ConnectionStateUtils.logStateChange(this, stateCollector)
            // The stat is added before flush runs, so it is already in the collector when flush is
            // called.
            toStat()?.let(stateCollector::addStat)
            stateCollector.flush()
        }

        fun toIdle(): IdleState {
            // Host and id carry over so the retry belongs to the same connection; the trial count
            // grows by one, for example from 1 to 2.
            val idleStatData = IdleStatData(
                hostUrl = data.hostUrl,
                connectionId = data.connectionId,
                accumulatedTrial = data.accumulatedTrial + 1
            )
            return IdleState(idleStatData)
        }
    }

    data class Connected(private val data: ConnectedStatData) : ConnectionState {

        private fun toStat(): Stat? {
            // Same guard as the failed state: a non-positive start time or open latency drops the
            // stat.
            if (data.connectionStartedAt <= 0 || data.webSocketOpenedLatency <= 0) return null

            // A connection that needed the fallback DNS still counts as a success, but it is
            // tagged with code 800210 and a description. Any other DNS result, including null,
            // leaves both error fields null.
            val lookupDnsResult = data.dnsLookUpResult == DnsFallbackState.SUCCEEDED_WITH_FALLBACK_DNS

            val errorCode = if (lookupDnsResult) 800210 else null
            val errorDescription = if (lookupDnsResult) "WebSocket connection succeeded with fallback DNS" else null

            return WebSocketConnectionStat(
                connectionId = data.connectionId,
                hostUrl = data.hostUrl,
                success = true,
                webSocketOpenedLatency = data.webSocketOpenedLatency,
                accumulatedTrial = data.accumulatedTrial,
                logiReceivedLatency = data.logiReceivedLatency,
                errorCode = errorCode,
                errorDescription = errorDescription
            )
        }

        override fun getStateName(): String {
            return ConnectionStateUtils.stateNameOf(this)
        }

        override fun collectStats(stateCollector: WebSocketStatCollector) {
            ConnectionStateUtils.logStateChange(this, stateCollector)
            // Unlike the failed and disconnected states, this state adds its stat without calling
            // flush.
            toStat()?.let(stateCollector::addStat)
        }

        /**
         * WebSocket disconnected or failed
         */
        fun toDisconnected(errorCode: Int, reason: String): Disconnected {
            // Only the host and id carry over; the timings and trial count end here.
            val connectionEndStatData = DisconnectedStatData(
                hostUrl = data.hostUrl,
                connectionId = data.connectionId,
                errorCode = errorCode,
                reason = reason
            )
            return Disconnected(connectionEndStatData)
        }
    }

    data class Disconnected(private val data: DisconnectedStatData) : ConnectionState {

        private fun toStat(): Stat {

            // This stat has no guard, so every disconnect adds one with the given code and reason.
            return ConnectionEndStat(
                errorCode = data.errorCode,
                reason = data.reason
            )
        }

        override fun getStateName(): String {
            return ConnectionStateUtils.stateNameOf(this)
        }

        override fun collectStats(stateCollector: WebSocketStatCollector) {
            ConnectionStateUtils.logStateChange(this, stateCollector)
            stateCollector.addStat(toStat())
            stateCollector.flush()
        }

        fun toIdle(): IdleState {
            // A new id and trial count 1 make the next connect() a new connection rather than a
            // retry.
            val connectionId = UUID.randomUUID().toString()
            val idleStatData = IdleStatData(data.hostUrl, connectionId, 1)
            return IdleState(idleStatData)
        }
    }

    private object ConnectionStateUtils {
        fun stateNameOf(state: ConnectionState): String {
            // The name is the runtime class's simple name, such as "WsOpened", so renaming a state
            // class changes what is logged.
            return state::class.java.simpleName
        }

        fun logStateChange(state: ConnectionState, stateCollector: WebSocketStatCollector) {
            // This writes a debug line such as "Connected onStateChanged()".
            Logger2.debug("${state.getStateName()} onStateChanged()")
        }
    }
}
