/*
 * Runs the retry loop after a connection is lost. On creation it schedules a reconnect attempt on
 * a timer and starts a state timeout of the login timeout. Socket failure or close, session error,
 * timeout and failed login all lead into handleConnectionFailed. That method counts the attempt
 * against the retry policy and either schedules the next try or leaves for LogoutState or
 * InternalDisconnectedState, then answers waiting handlers. retryCount, the timer and the handlers
 * list are shared by these paths. Events that restart the loop (connect, reconnect, network back,
 * session refreshed) reset retryCount to 0 before scheduling.
 */
package connection.state2

import app.net.config.DnsFallbackState
import app.network.ErrorCodeUtils
import com.sendbird.android.exception.SendbirdConnectionCanceledException
import com.sendbird.android.exception.SendbirdConnectionClosedAfterDnsException
import com.sendbird.android.exception.SendbirdConnectionClosedException
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdSessionRevokedException
import commands.LoginCommand
import connection.state.ConnectionContext
import connection.state.ConnectionHelper
import connection.state.LogoutReason
import java.util.Timer
import java.util.TimerTask
import util.formatDelay
import logging.LogCategory
import logging.Logger2
import user.UserInfo

/**
 * callReconnectionStarted decides whether onCreate2 calls notifyConnected; within this class
 * lazyCallNotAllowed is only read by toString.
 */
class ReconnectingState2(
    val lazyCallNotAllowed: Boolean,
    private val callReconnectionStarted: Boolean = true,
) : ConnectionState {
    override val name: String
        get() = super.name
    /**
     * Failures since the last reset; it feeds retryPolicy.delayFor and is compared against
     * maxRetryCount.
     */
    private var retryCount: Int = 0

    /**
     * Holds the one pending reconnect; scheduleReconnect cancels the previous Timer before
     * replacing it, and onDestroy2 cancels it.
     */
    private var timer: Timer? = null

    /**
     * Callbacks collected by connect3; duplicates are kept, and the whole list is passed to
     * ConnectionHelper.dispatch on success, final failure or cancellation.
     */
    private val handlers: MutableList<(UserInfo?, SendbirdException?) -> Unit> = mutableListOf()

    /**
     * One reconnect attempt run on the Timer's thread. It publishes the current auth token to the
     * stat collector before calling tryReconnect.
     */
    @Suppress("ktlint:experimental:max-line-length")
    private class ReconnectTask(
        private val delay: Float,
        private val context: ConnectionContext,
        private val state: ReconnectingState2,
    ) : TimerTask() {
        override fun run() {
            try {
                Logger2.debug("scheduled tryReconnect after $delay ms")
                val sessionKey = context.connectionData.getAuthToken()
                context.getStatCollector().setSessionKey(sessionKey)
                context.tryReconnect()
            } catch (e: SendbirdException) {
                // Any non-null StopRetry makes shouldRetry false, so a thrown exception here ends
                // retrying and moves to InternalDisconnectedState.
                state.handleConnectionFailed(context, e, StopRetry.Continue)
            }
        }
    }

    /**
     * Passing null keeps retrying while the budget lasts. Continue stops and ends in
     * InternalDisconnectedState. StopWithReason stops, ends in LogoutState with its reason, and
     * answers handlers without the cached user.
     */
    sealed class StopRetry {
        object Continue : StopRetry()

        class StopWithReason(val reason: LogoutReason) : StopRetry()
    }

    /**
     * Triggers handlers waiting for connection to finish
     */
    private fun notifyHandlers(
        context: ConnectionContext,
        e: SendbirdException,
        stopWithReason: Boolean,
    ) {
        // The cached user handler is offered only when fallback is allowed and the stop was not a
        // logout; otherwise handlers get null with the error.
        if (canFallBack(context, e) && !stopWithReason) {
            ConnectionHelper.dispatch(
                handlers,
                context,
                context.getUserCacheHandler(),
                e,
            )
        } else {
            ConnectionHelper.dispatch(handlers, context, null, e)
        }
    }

    // The cached user may stand in for a failed connection when the local cache is used and the
    // error does not exclude it.
    private fun canFallBack(context: ConnectionContext, e: SendbirdException) =
        context.isNetworkConnected() && !ErrorCodeUtils.isFallbackExcluded(e.code)

    /**
     * maxRetryCount of -1 means unlimited (Int.MAX_VALUE). Example with 3: the first failure makes
     * retryCount 1 and 1<3 retries; the second makes 2 and retries; the third makes 3, and 3<3
     * fails, so the state is left. retryCount is incremented even on that final failure.
     */
    @Suppress("ktlint:experimental:max-line-length")
    private fun handleConnectionFailed(
        context: ConnectionContext,
        e: SendbirdException,
        stopRetry: StopRetry? = null,
    ) {
        Logger2.error("onConnectionFailed(stopRetry: $stopRetry")
        context.getStatCollector().onError(e)
        // The current attempt is torn down before either rescheduling or leaving the state.
        context.cancelPending()
        context.tryDisconnect()
        val maxRetryCount =
            context.retryPolicy.maxRetryCount.let {
                if (it == -1) Int.MAX_VALUE else it
            }
        val shouldRetry =
            (retryCount + 1).let {
                retryCount = it
                it < maxRetryCount && stopRetry == null
            }
        if (shouldRetry) {
            // While retrying goes on, waiting callers are answered only when the cached user can
            // stand in; otherwise they wait for the final outcome.
            if (canFallBack(context, e) && context.getUserCacheHandler() != null) {
                notifyHandlers(context, e, false)
            }
            scheduleReconnect(context)
        } else {
            // The state is switched before notifyDisconnected and handler dispatch, so they
            // observe the new state.
            context.setState(
                if (stopRetry is StopRetry.StopWithReason) {
                    LogoutState(stopRetry.reason)
                } else {
                    InternalDisconnectedState(cause = e)
                },
            )
            context.notifyDisconnected()
            notifyHandlers(context, e, stopRetry is StopRetry.StopWithReason)
        }
    }

    private fun scheduleReconnect(context: ConnectionContext) {
        // The delay is a Float used as milliseconds; toLong truncates, so 1500.9 schedules at
        // 1500.
        val delay = context.retryPolicy.delayFor(retryCount)
        Logger2.debug("tryReconnect delay: $delay")
        timer?.cancel()
        // A new Timer, and so a new timer thread, is created per attempt; cancelling the old one
        // above keeps only one attempt pending.
        Timer().also { timer = it }.schedule(ReconnectTask(delay, context, this), delay.toLong())
    }

    override fun onNetworkConnected2(
        context: ConnectionContext,
        isActive: Boolean,
    ) {
        super.onNetworkConnected2(context, isActive)
        // Regaining the network gives a fresh retry budget and uses the delay for count 0.
        retryCount = 0
        scheduleReconnect(context)
    }

    override fun onDestroy2(context: ConnectionContext) {
        super.onDestroy2(context)
        timer?.cancel()
    }

    override fun onWebSocketFailed2(
        context: ConnectionContext,
        dnsState: DnsFallbackState?,
        e: SendbirdException,
    ) {
        super.onWebSocketFailed2(context, dnsState, e)
        handleConnectionFailed(
            context,
            if (dnsState == DnsFallbackState.FAILED_AFTER_FALLBACK_DNS) {
                SendbirdConnectionClosedAfterDnsException(
                    "onWebSocketFailedUnexpectedly() called when in ReconnectingState.",
                )
            } else {
                SendbirdConnectionClosedException(
                    "onWebSocketFailedUnexpectedly() called when in ReconnectingState.",
                )
            },
        )
    }

    override fun reconnect2(
        context: ConnectionContext,
        fromPublic: Boolean,
    ) {
        super.reconnect2(context, fromPublic)
        retryCount = 0
        scheduleReconnect(context)
    }

    override fun onSessionError2(
        context: ConnectionContext,
        e: SendbirdException,
    ) {
        super.onSessionError2(context, e)
        handleConnectionFailed(context, e, StopRetry.Continue)
    }

    override fun onSessionRefreshed2(context: ConnectionContext) {
        super.onSessionRefreshed2(context)
        context.getStatCollector().onRefreshed()
        retryCount = 0
        scheduleReconnect(context)
    }

    override fun onEnterForeground2(context: ConnectionContext) = super.onEnterForeground2(context)

    override fun connect3(
        context: ConnectionContext,
        handler: (UserInfo?, SendbirdException?) -> Unit,
    ) {
        super.connect3(context, handler)
        handlers += handler
        // A new caller restarts the budget, so earlier failures do not shorten its attempts.
        retryCount = 0
        scheduleReconnect(context)
    }

    override fun onEnterBackground2(context: ConnectionContext) {
        super.onEnterBackground2(context)
        context.getStatCollector().onCancelled()
        // Going to background gives up immediately: no cause is set, handlers get a cancellation
        // with no cached user, and no further retry is scheduled here.
        context.setState(InternalDisconnectedState())
        ConnectionHelper.dispatch(
            handlers,
            context,
            null,
            SendbirdConnectionCanceledException(
                "Moved to background when in ReconnectingState.",
            ),
        )
    }

    override fun onCreate2(context: ConnectionContext) {
        super.onCreate2(context)
        if (callReconnectionStarted) {
            context.notifyConnected()
        }
        scheduleReconnect(context)
        Logger2.logger.info(LogCategory.CONNECTION, "reconnect timer start(delay: ${context.getClock().loginTimeout.formatDelay()})")
        // When this timer fires, onStateTimedOut2 treats it as one more counted failure.
        context.startStateTimer2(context.getClock().loginTimeout)
    }

    override fun onStateDispatched2(context: ConnectionContext) = super.onStateDispatched2(context)

    override fun onWebSocketOpened2(
        context: ConnectionContext,
        dnsState: DnsFallbackState?,
    ) {
        super.onWebSocketOpened2(context, dnsState)
        context.getStatCollector().onDnsFallback(dnsState)
    }

    override fun onStateTimedOut2(context: ConnectionContext) {
        super.onStateTimedOut2(context)
        // No stopRetry is passed, so a timeout consumes one retry rather than ending the loop.
        handleConnectionFailed(context, SendbirdException("WebSocket Connection failure [TIMEOUT]", 800190))
    }

    override fun onNetworkDisconnected2(context: ConnectionContext) = super.onNetworkDisconnected2(context)

    override fun disconnect2(
        context: ConnectionContext,
        logoutReason: LogoutReason,
        handler: () -> Unit,
    ) {
        Logger2.verbose("[$name] disconnect(reason: $logoutReason, handler: $handler)")
        context.cancelPending()
        context.tryDisconnect()
        // A revoked token ends through handleConnectionFailed with StopWithReason, which also
        // calls notifyDisconnected. Any other reason moves straight to LogoutState and only sends
        // handlers a cancellation.
        if (logoutReason == LogoutReason.SESSION_TOKEN_REVOKED) {
            handleConnectionFailed(
                context,
                SendbirdSessionRevokedException("Revoked when trying to reconnect."),
                StopRetry.StopWithReason(logoutReason),
            )
        } else {
            context.setState(LogoutState(logoutReason))
            ConnectionHelper.dispatch(
                handlers,
                context,
                null,
                SendbirdConnectionCanceledException(
                    "disconnect() called when in ReconnectingState.",
                ),
            )
        }
        // Registered after the state change in both branches.
        context.setDisconnectHandler { handler() }
    }

    override fun onLogiReceived2(
        context: ConnectionContext,
        command: LoginCommand,
    ) {
        super.onLogiReceived2(context, command)
        context.getStatCollector().handle(command)
        when (command) {
            is LoginCommand.Success -> {
                // Success leaves for PendingCommandState, then notifies reconnection and hands the
                // logged-in user to every waiting handler.
                context.setState(PendingCommandState(command))
                context.notifyReconnected()
                ConnectionHelper.dispatch(handlers, context, command.user, null)
            }
            is LoginCommand.Failure -> {
                // Non-retryable codes bypass the retry count and go to context.onSessionError
                // after disconnecting; other failures count as a normal retry.
                if (ErrorCodeUtils.isNonRetryable(command.exception.code)) {
                    context.cancelPending()
                    context.tryDisconnect()
                    context.onSessionError(command.exception)
                } else {
                    handleConnectionFailed(context, command.exception)
                }
            }
        }
    }

    override fun onWebSocketClosed2(
        context: ConnectionContext,
        code: Int,
    ) {
        super.onWebSocketClosed2(context, code)
        // Every close code is treated the same, as one counted failure.
        handleConnectionFailed(context, SendbirdConnectionClosedException("onWebSocketClosedUnexpectedly() called when in ReconnectingState."))
    }

    override fun toString(): String {
        return "$name(lazyCallNotAllowed=$lazyCallNotAllowed,callReconnectionStated=$callReconnectionStarted)"
    }
}
