/*
 * Runs a connection state machine over one websocket client for a single user. Socket callbacks,
 * public calls and timer firings are mostly posted to one single-thread executor. There they are
 * handed to the ConnectionState held in currentState, which calls back through the
 * ConnectionContext methods here: tryConnect, tryReconnect, setState and the state timer. setState
 * swaps the state, runs the old state's teardown and the new state's setup, and publishes a
 * ConnectionEvent. The websocket listener is registered at construction and removed in destroy.
 */
package connection.state

import app.auth2.AuthContext
import app.auth2.SessionInterface
import app.net.config.DnsFallbackState
import handler.ConnectionHandler
import com.sendbird.android.auth.stat.B_2
import com.sendbird.android.exception.SendbirdException
import commands.LoginCommand
import connection.state2.ConnectingState
import connection.state2.ConnectionState
import connection.state2.InitializedState
import connection.state2.InternalDisconnectedState
import connection.state2.LogoutState
import connection.state2.PendingCommandState
import connection.state2.ReconnectingState
import connection.state2.ReconnectingState2
import events.ConnectedEvent
import events.ConnectionEvent
import events.DisconnectedEvent
import events.InternalDisconnectedEvent
import events.PendingAfterDisconnectEvent
import events.PendingEvent
import events.ReconnectingEvent
import events.SessionEvent
import logging.Logger2
import user.UserCacheDelegate
import user.UserInfo
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import timer.PeriodicTask
import app.util.SendResult
import util.TimeUtils
import util.formatDelay
import websocket.WebSocketClient
import websocket.WebSocketEventListener
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements ConnectionContext, so every ConnectionState callback receives this manager and acts
 * through its overrides.
 */
internal class ConnectionStateManager(
    private val context: AuthContext,
    val userId: String,
    private val wsClient: WebSocketClient,
    connectionManagerData: ConnectionData,
    private val wsStatCollector: B_2,
    private val sessionInterface: SessionInterface,
    private val connectionStateEventListener: ConnectionListener,
    private val userCacheDelegate: UserCacheDelegate,
) : ConnectionContext {
    /**
     * Read for the auth token and connect URL each time a connect or event is built, so replacing
     * it affects later connects only.
     */
    override var connectionData: ConnectionData = connectionManagerData

    /**
     * Holds at most one state timer: startStateTimer2 cancels the previous one before replacing
     * it, and cancelPending cancels and clears it.
     */
    private var stateTimer: PeriodicTask? = null
    /**
     * Set only by scheduleBackgroundCheck when the computed delay is positive, and cancelled and
     * cleared by stopBackgroundCheck.
     */
    private var backgroundCheckTimer: PeriodicTask? = null
    /**
     * Every manager starts in InitializedState until connect2 is handled.
     */
    val currentState = AtomicReference<ConnectionState>(InitializedState)

    /**
     * A single thread runs state callbacks one at a time, in the order they were queued, so two
     * handlers never touch the state at once.
     */
    private val eventExecutor = ExecutorFactory.createSingleThreadExecutor("csm-e")

    /**
     * A separate thread used only by setDisconnectHandler, so its lambda does not wait behind
     * queued state events.
     */
    private val highPriorityExecutor = ExecutorFactory.createSingleThreadExecutor("csm-he")

    /**
     * Holds the id returned by the latest wsClient.connect; listener callbacks carrying any other
     * id come from an older socket and are dropped.
     */
    var currentWebSocketId: String? = null
        private set

    private val wsListener = object : WebSocketEventListener {
        override fun onError2(webSocketId: String, wasClean: Boolean, state: DnsFallbackState?, e: SendbirdException) {
            if (currentWebSocketId != webSocketId) {
                Logger2.debug(
                    "onError() discarded because webSocketId is different. (current: $currentWebSocketId, triggered: $webSocketId)"
                )
                return
            }
            // Errors whose wasClean flag is false are dropped without a log entry; only clean ones
            // reach onWebSocketFailed2.
            if (wasClean) {
                ExecutorUtils.execute(eventExecutor) {
                    currentState.get().onWebSocketFailed2(this@ConnectionStateManager, state, e)
                }
            }
        }

        override fun onClosed2(webSocketId: String, wasClean: Boolean, e: SendbirdException, code: Int) {
            if (currentWebSocketId != webSocketId) {
                Logger2.debug(
                    "onClosed() discarded because webSocketId is different. (current: $currentWebSocketId, triggered: $webSocketId)"
                )
                return
            }
            // As in onError2, a close with wasClean false is ignored; only a clean close passes
            // the code on to the current state.
            if (wasClean) {
                ExecutorUtils.execute(eventExecutor) {
                    currentState.get().onWebSocketClosed2(this@ConnectionStateManager, code)
                }
            }
        }

        override fun onMessage(webSocketId: String, payload: String) {
            // nothing to do for incoming messages
        }

        // Unlike error and close, an open event has no wasClean flag and is forwarded whenever the
        // id matches.
        override fun onOpened2(webSocketId: String, state: DnsFallbackState?) {
            if (currentWebSocketId != webSocketId) {
                Logger2.debug(
                    "onOpened() discarded because webSocketId is different. (current: $currentWebSocketId, triggered: $webSocketId)"
                )
                return
            }
            ExecutorUtils.execute(eventExecutor) { currentState.get().onWebSocketOpened2(this@ConnectionStateManager, state) }
        }
    }

    init {
        wsClient.addEventListener(wsListener)
    }

    @Synchronized
    fun connect2(connectId: String, handler: (UserInfo?, SendbirdException?) -> Unit) {
        ExecutorUtils.execute(eventExecutor) {
            val state = currentState.get()
            Logger2.debug("[$connectId] CSM.connect() called. currentState=$state")
            state.connect3(this@ConnectionStateManager, handler)
        }
    }

    /**
     * The listener is removed before disconnect, so callbacks raised by this disconnect are not
     * forwarded to the state machine.
     */
    fun destroy() {
        Logger2.debug("ConnectionStateManager destroy called")
        wsClient.removeEventListener(wsListener)
        wsClient.disconnect()
        eventExecutor.shutdown()
    }

    /**
     * Blocks the caller on get() until disconnect2 has run on the event thread. It must not be
     * called from that thread, because the task it waits on would be queued behind the caller.
     */
    fun logout(logoutReason: LogoutReason = LogoutReason.NORMAL, handler: () -> Unit = {}) {
        ExecutorUtils.submit(eventExecutor) {
            currentState.get().disconnect2(this@ConnectionStateManager, logoutReason, handler)
        }?.get()
    }

    /**
     * Logs the current user out before another user connects; [handler] runs once that is done.
     */
    fun switchUser(handler: () -> Unit) = logout(LogoutReason.NORMAL, handler)

    /**
     * Maps a transition to one event by its destination. For PendingCommandState the origin
     * decides: Connecting gives PendingEvent with the token, ReconnectingState2 gives
     * PendingAfterDisconnectEvent, and any other origin publishes nothing.
     */
    fun publishStateChange(currentState: ConnectionState, destinationState: ConnectionState) {
        val event: ConnectionEvent = when (destinationState) {
            is ConnectingState -> ConnectedEvent(userId, connectionData.getAuthToken())
            is PendingCommandState -> when (currentState) {
                is ConnectingState -> PendingEvent(destinationState.session, connectionData.getAuthToken())
                is ReconnectingState2 -> PendingAfterDisconnectEvent(destinationState.session)
                else -> return
            }
            is InternalDisconnectedState -> InternalDisconnectedEvent(destinationState.cause)
            is ReconnectingState -> SessionEvent
            is ReconnectingState2 -> ReconnectingEvent(destinationState.lazyCallNotAllowed)
            is LogoutState -> DisconnectedEvent(destinationState.reason)
            else -> return
        }
        // The listener is called on the thread that ran setState, before the new state's
        // onStateDispatched2.
        this.connectionStateEventListener.onCommand(event)
    }

    /**
     * The emitter argument is ignored; the firing only queues the background handling.
     */
    private fun onBackgroundCheckTimer(emitter: Any?) {
        scheduleStateEnter()
    }

    private fun scheduleStateEnter() {
        ExecutorUtils.execute(eventExecutor) { enterState() }
    }

    private fun enterState() {
        currentState.get().onEnterBackground2(this@ConnectionStateManager)
    }

    override fun isSessionActive(): Boolean {
        return sessionInterface.isLoggedIn()
    }

    /**
     * Queues onEnterForeground2 whether or not the background timer had already fired.
     */
    fun stopBackgroundCheck() {
        backgroundCheckTimer?.cancel(true)
        backgroundCheckTimer = null
        ExecutorUtils.execute(eventExecutor) { leaveState() }
    }

    override fun isCacheReady(): Boolean {
        return userCacheDelegate.isCacheReady()
    }

    override fun disconnectWebSocket() {
        wsClient.close()
    }

    fun sendCommand(command: LoginCommand) {
        ExecutorUtils.execute(eventExecutor) { runCommand(command) }
    }

    override fun notifyConnected() {
        context.connectionHandlerBroadcaster.broadcast(BroadcastConnected)
    }

    override fun getUserCacheHandler(): UserInfo? {
        return context.userInfo
    }

    /**
     * In PendingCommandState the socket is closed right away, before any timer is scheduled.
     */
    fun scheduleBackgroundCheck() {
        if (currentState.get() is PendingCommandState) {
            disconnectWebSocket()
        }

        // fire the background check slightly before the configured delay
        val delay = 500L.let {
            // The check runs 500 ms early. A stored delay of 3000 gives a 2500 ms timer; a delay
            // of 500 or less skips the timer and queues the background handling at once.
            context.cacheStore.getBackgroundDelay() - it
        }
        if (delay > 0) {
            backgroundCheckTimer = PeriodicTask("csm-bcd", maxOf(delay, 0)) {
                onBackgroundCheckTimer(it)
            }.also {
                it.start()
            }
        } else {
            scheduleStateEnter()
        }
    }

    private fun runCommand(loginCommand: LoginCommand) {
        currentState.get().onLogiReceived2(this@ConnectionStateManager, loginCommand)
    }

    override fun notifyDisconnected() {
        context.connectionHandlerBroadcaster.broadcast(BroadcastDisconnected)
    }

    /**
     * Only one state timer is pending at a time; when it fires, onStateTimerFired moves the
     * timeout onto the event thread.
     */
    override fun startStateTimer2(timeout: Long) {
        Logger2.debug("[${currentState.get().name}] startStateTimer(delay: ${timeout.formatDelay()})")

        stateTimer?.cancel(true)
        stateTimer = PeriodicTask("csm-sst", timeout) {
            onStateTimerFired(it)
        }.also { it.start() }
    }

    fun scheduleSessionReady() {
        ExecutorUtils.execute(eventExecutor) { onSessionReady() }
    }

    private fun onSessionReady() {
        // The foreground flag is read when the task runs on the event thread, not when
        // scheduleSessionReady was called.
        val isForeground = context.isForeground
        currentState.get().onNetworkConnected2(this@ConnectionStateManager, isForeground)
    }

    fun scheduleTimeout() {
        ExecutorUtils.execute(eventExecutor) { handleTimeout() }
    }

    private fun handleTimeout() {
        currentState.get().onNetworkDisconnected2(this@ConnectionStateManager)
    }

    override fun onSessionError(e: SendbirdException) {
        // Only the error code is passed on; the exception's message is not.
        sessionInterface.handleError(e.code)
    }

    fun onSessionRefreshError(e: SendbirdException) {
        Logger2.warning("csm onSessionRefreshError: $e")
        // Unlike logout, the submitted future is not awaited, so the caller returns before the
        // state sees the error.
        ExecutorUtils.submit(eventExecutor) {
            dispatchSessionRefreshError(e)
        }
    }

    private fun dispatchSessionRefreshError(e: SendbirdException) {
        Logger2.warning("csm onSessionRefreshError submitted")
        currentState.get().onSessionError2(this@ConnectionStateManager, e)
    }

    override fun getClock(): CacheStore {
        return context.cacheStore
    }

    override fun getTimeOffset(): Long {
        // The offset is the difference between the data store's start and end times, passed
        // through TimeUtils.normalize.
        return TimeUtils.normalize(TimeUtils.difference(context.dataStore.startTime, context.dataStore.endTime))
    }

    fun scheduleSessionCheck() {
        ExecutorUtils.submit(eventExecutor) { dispatchLogin() }
    }

    private fun dispatchLogin() {
        currentState.get().onSessionRefreshed2(this@ConnectionStateManager)
    }

    override fun notifyUserConnected() {
        context.connectionHandlerBroadcaster.broadcast { onUserConnected(userId) }
    }

    override fun isAppForeground(): Boolean {
        return context.isReconnectAllowed
    }

    override fun notifyUserDisconnected() {
        context.connectionHandlerBroadcaster.broadcast { onUserDisconnected(userId) }
    }

    fun reconnectIfDisconnected2() {
        Logger2.debug("reconnectIfDisconnected() state: ${currentState.get()}")
        // The state is checked on the caller's thread. It may change before dispatchReconnect
        // runs, and that then calls reconnect2 on whatever state is current.
        if (currentState.get() is InternalDisconnectedState) {
            ExecutorUtils.execute(eventExecutor) { dispatchReconnect() }
        }
    }

    private fun dispatchReconnect() {
        currentState.get().reconnect2(this@ConnectionStateManager, false)
    }

    override fun isNetworkConnected(): Boolean {
        return context.isUseLocalCache
    }

    override fun tryConnect() {
        Logger2.info("tryConnect. wsClient: ${wsClient::class}")
        // Connects with the user id and auth token, and stores the returned id so the listener
        // accepts only this socket's callbacks.
        currentWebSocketId = wsClient.connect(
            sendResult = SendResult.StringSyncToken(userId to connectionData.getAuthToken()),
            connectUrl = connectionData.getConnectUrl()
        )
        Logger2.debug("tryConnect. currentWebsSocketId: $currentWebSocketId")
    }

    override fun cancelPending() {
        Logger2.debug("[${currentState.get().name}] stopStateTimer()")
        stateTimer?.cancel(true)
        stateTimer = null
    }

    override fun handleCommand(command: LoginCommand.Success) {
        userCacheDelegate.updateSession(command.session)
    }

    override fun tryReconnect() {
        val key =  sessionInterface.getSessionKey()

        Logger2.info("tryReconnect. hasSessionKey: ${key.isNullOrEmpty().not()}.")

        // Without a session key no socket is opened, and the state gets a SendbirdException with
        // code 800110.
        if (key.isNullOrEmpty()) {
            throw SendbirdException("Can't reconnect() without a session key. Try connect() first.", 800110)
        }

        // On success the new socket's id replaces the old one, so callbacks from the previous
        // socket are dropped from here on.
        currentWebSocketId = wsClient.connect(
            sendResult = SendResult.FailureResult(key),
            connectUrl = connectionData.getConnectUrl()
        )
    }

    override fun setDisconnectHandler(lambda: () -> Unit) {
        // Runs asynchronously; the caller does not wait for the lambda.
        highPriorityExecutor.execute { invokeAction(lambda) }
    }

    private fun invokeAction(action: () -> Unit) {
        action()
    }

    /**
     * Returns false and does nothing when both states share a name; for example, Reconnecting to
     * Reconnecting runs no hooks and publishes no event.
     */
    override fun setState(destination: ConnectionState): Boolean {
        val current = currentState.get()
        Logger2.info("changeState(current: $current, destination: $destination)")
        if (current.name == destination.name) return false
        // The logged-in flag is true only while the destination is PendingCommandState.
        context.isLoggedIn = destination is PendingCommandState
        // getAndSet returns the old state, so its onDestroy2 runs after the reference already
        // points at the destination.
        currentState.getAndSet(destination).onDestroy2(this@ConnectionStateManager)
        destination.onCreate2(this@ConnectionStateManager)
        publishStateChange(current, destination)
        // Runs last, after listeners have received the transition event.
        destination.onStateDispatched2(this@ConnectionStateManager)
        return true
    }

    override fun getStatCollector(): B_2 {
        return wsStatCollector
    }

    override fun tryDisconnect() {
        Logger2.info("tryDisconnect")
        wsClient.disconnect()
    }

    private fun leaveState() {
        currentState.get().onEnterForeground2(this@ConnectionStateManager)
    }

    private fun onStateTimerFired(emitter: Any?) {
        // Timer callbacks arrive on the timer's thread, so the timeout is queued onto the event
        // thread like every other state input.
        ExecutorUtils.execute(eventExecutor) {
            dispatchStateTimeout()
        }
    }

    private fun dispatchStateTimeout() {
        currentState.get().onStateTimedOut2(this@ConnectionStateManager)
    }

    override fun notifyReconnected() {
        context.connectionHandlerBroadcaster.broadcast(BroadcastReconnected)
    }

    /**
     * Singleton function objects passed to the broadcaster; each calls one ConnectionHandler
     * callback on every registered handler.
     */
    private object BroadcastConnected : (ConnectionHandler) -> Unit {
        override fun invoke(handler: ConnectionHandler) {
            handler.onConnected()
        }
    }

    private object BroadcastReconnected : (ConnectionHandler) -> Unit {
        override fun invoke(handler: ConnectionHandler) {
            handler.onReconnected()
        }
    }

    private object BroadcastDisconnected : (ConnectionHandler) -> Unit {
        override fun invoke(handler: ConnectionHandler) {
            handler.onDisconnected()
        }
    }
}
