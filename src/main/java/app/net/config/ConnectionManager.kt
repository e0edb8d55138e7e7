/*
 * Routes a user's chat traffic. REST requests run on a five-thread executor through
 * sendApiRequest, which checks login state and sends again after a session refresh completes.
 * Socket commands run on one thread through a command queue and, for some error codes, fall back
 * to delivering a prepared reply. A ConnectionStateManager is created per user in configure and
 * replaced on a user switch or dropped on logout. Its listener events pause or resume both queues,
 * set sessionLive and, on disconnect, clear tracked request ids and tear down the connection.
 */
package app.net.config

import app.auth2.AuthContext
import app.auth2.ConnectionStatus
import app.network.ErrorCodeUtils
import app.command.ApiRequest
import app.command.Command
import app.command.CommandFactory
import app.command.CommandFactory2
import api.client.ApiClient
import api.client.OkHttpType
import api.client.ResponseCallback
import api.client.SocketEventHandler
import commands.LoginCommand
import commands.SendSBCommand
import commands.SessionExpiredCommand
import com.google.gson.JsonElement as k_2
import com.sendbird.android.auth.stat.C_2
import com.sendbird.android.auth.stat.StatManager as t_2
import com.sendbird.android.exception.SendbirdConnectionClosedException
import com.sendbird.android.exception.SendbirdConnectionRequiredException
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdNetworkException
import connection.state.ConnectionData
import connection.state.ConnectionListener
import connection.state.ConnectionStateManager
import connection.state.LogoutReason
import connection.state2.ConnectingState as ConnectingStateImpl
import connection.state2.InitializedState as IdleState
import connection.state2.InternalDisconnectedState
import connection.state2.LogoutState
import connection.state2.PendingCommandState
import connection.state2.ReconnectingState
import connection.state2.ReconnectingState2
import events.ConnectedEvent
import events.ConnectionEvent
import events.DisconnectedEvent
import events.ErrorEvent
import events.LoginEvent
import events.OpenedEvent
import events.PausedEvent
import events.ReconnectEvent
import events.SessionEvent
import listener.SessionListener
import logging.Logger2
import app.cache.PreferenceStore
import session.SessionManagerImpl
import session.SessionRefreshDone
import session.SessionRefreshError
import session.SessionRefreshRevoked
import sync.SyncRequest
import user.UserCacheDelegate
import user.UserInfo
import app.sendbird.util.ApiResult
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import utils.IdGenerator
import app.util.UrlUtils
import websocket.WebSocketClient
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Both command queues are built from the same context unless injected. The API queue starts paused
 * (see init) and is resumed only by connected or paused events from the connection listener.
 */
internal class ConnectionManager(
    private val context: AuthContext,
    private val apiClient: ApiClient,
    private val webSocketClient: WebSocketClient,
    private val statCollectorManager: t_2,
    private val wsCommandQueue: CommandQueue = CommandQueue(context),
    private val apiCommandQueue: CommandQueue = CommandQueue(context),
    private val requestQueueEventListener: NetworkService,
    private val userCacheDelegate: UserCacheDelegate
) : NetworkClient {
    /**
     * Set from ReconnectEvent.isRetryable and cleared by connected, error, session and
     * disconnected events. sendCommand reads it to override the caller's lazy flag.
     */
    private var sessionLive = false
    /**
     * Null until configure creates it, and set back to null by handleLogout3. isConnected, host
     * and status are all derived from this field.
     */
    var connection: ConnectionStateManager? = null
    /**
     * A concurrent set, because ids are added on caller threads in send and sendMessageAsync and
     * removed on executor threads when requests fail. A DisconnectedEvent clears it entirely.
     */
    private val requestIds = CopyOnWriteArraySet<String>()
    /**
     * configure runs its setup through this executor via executeCancelable, and awaitResponse
     * marks it shut down before logging out.
     */
    private val requestTimer = CancelableExecutor("scm-ce")
    /**
     * Up to five REST requests and fallback deliveries can run here at the same time.
     */
    private val apiTaskExecutor: ExecutorService = ExecutorFactory.createFixedExecutor(5, "rq-at")
    /**
     * With a single thread, each sendCommand task runs to completion in the order it was
     * submitted, so the queue checks for one command finish before the next command is checked.
     */
    private val wsTaskExecutor: ExecutorService = ExecutorFactory.createSingleThreadExecutor("rq-wt")
    val sessionManager = SessionManagerImpl(context)

    /**
     * Created on first use, with the factory map seeded by one CommandFactory2 under its own
     * factoryId. setPolicy adds entries to this same map, and inbound commands are handed to
     * onCommand.
     */
    private val requestHandler: SocketEventHandler by lazy {
        val factory = CommandFactory2(context)
        val commandFactories = mutableMapOf<String, CommandFactory>(factory.factoryId to factory)
        SocketEventHandler(context, apiClient, webSocketClient, commandFactories, ::onCommand)
    }

    /**
     * Passes session manager callbacks back to the current connection. The error and refresh
     * callbacks do nothing when there is no connection, but a closed session still logs out
     * through awaitResponse.
     */
    private val sessionListener = object : SessionListener {
        override fun onSessionError(e: SendbirdException) {
            Logger2.info("onSessionError(e: $e)")
            connection?.onSessionRefreshError(e)
        }

        override fun onSessionRefreshed() {
            Logger2.info("onSessionRefreshed()")
            connection?.scheduleSessionCheck()
        }

        // A closed session logs out with SESSION_TOKEN_REVOKED, and the supplied handler runs once
        // that logout finishes.
        override fun onSessionClosed(disconnectHandler: () -> Unit) {
            Logger2.info("onSessionClosed()")
            awaitResponse(LogoutReason.SESSION_TOKEN_REVOKED, disconnectHandler)
        }
    }

    private val connectionListener: ConnectionListener = object : ConnectionListener {
        // Each event goes to the session manager first and to requestQueueEventListener last, so
        // that listener sees the queue flags already updated.
        override fun onCommand(command: ConnectionEvent) {
            sessionManager.onCommand2(command)
            when (command) {
                is ConnectedEvent -> {
                    val isLogin = command is LoginEvent
                    // Login and open events resume the socket queue, and any connected event
                    // resumes the API queue and clears sessionLive.
                    if (isLogin || command is OpenedEvent) {
                        wsCommandQueue.isPaused = false
                    }

                    apiCommandQueue.isPaused = false
                    sessionLive = false
                    if (isLogin) {
                        // After login a default sync is sent, plus a back-sync when the local
                        // cache is on. Both go through send with no request id, so neither is
                        // tracked.
                        send(SyncRequest(OkHttpType.DEFAULT))
                        if (context.isUseLocalCache) {
                            send(SyncRequest(OkHttpType.BACK_SYNC))
                        }
                    }
                }

                is ErrorEvent,
                SessionEvent,
                is DisconnectedEvent -> {
                    // Error, session and disconnect events pause both queues. Only a disconnect
                    // also drops tracked ids, queued socket commands and handler state, and then
                    // clears the user and connection.
                    wsCommandQueue.isPaused = true
                    apiCommandQueue.isPaused = true
                    sessionLive = false
                    if (command is DisconnectedEvent) {
                        requestIds.clear()
                        wsCommandQueue.clear()
                        requestHandler.reset()
                        handleLogout3()
                    }
                }

                is PausedEvent -> {
                    // A paused event resumes only the API queue and leaves the socket queue
                    // unchanged.
                    apiCommandQueue.isPaused = false
                }

                is ReconnectEvent -> {
                    // During a reconnect, API requests wait in the paused queue. If the reconnect
                    // is retryable, later socket commands are forced to be non-lazy, and the
                    // handler's pending requests are cleared.
                    apiCommandQueue.isPaused = true
                    sessionLive = command.isRetryable

                    requestHandler.clearRequests()
                }
            }
            requestQueueEventListener.onEvent(command)
        }
    }

    /**
     * Registering the session listener here means refresh, error and revoke callbacks can reach
     * this object before any connection exists.
     */
    init {
        apiCommandQueue.isPaused = true
        sessionManager.setHandler(sessionListener)
    }

    /**
     * Returns false when the id was already present. The debug line is logged either way.
     */
    private fun addRequestId(requestId: String): Boolean {
        val result = requestIds.add(requestId)
        Logger2.debug("add requestId: %s", requestId)
        return result
    }

    /**
     * Returns false when the id was not present.
     */
    private fun removeRequestId(requestId: String): Boolean {
        val result = requestIds.remove(requestId)
        Logger2.debug("remove requestId: %s", requestId)
        return result
    }

    /**
     * The ws host is resolved with the app id, and that same host is given to both the connection
     * data and the stats collector.
     */
    private fun createConnection(
        userId: String,
        wsUrl: String?,
        wsHost: String?
    ): ConnectionStateManager {
        return ConnectionStateManager(
            context,
            userId,
            webSocketClient,
            ConnectionData(wsUrl, UrlUtils.wsHostOf(wsHost, context.appId)),
            C_2(statCollectorManager, UrlUtils.wsHostOf(wsHost, context.appId)),
            sessionManager,
            connectionListener,
            userCacheDelegate
        )
    }

    /**
     * Emits a DisconnectedEvent only when something remains to clear: a refreshable session, a
     * valid saved token or a current user. That event runs the disconnect branch of
     * connectionListener, which ends in handleLogout3.
     */
    private fun deauthenticateBlocking(reason: LogoutReason) {
        val hasSessionKey = sessionManager.shouldRefresh()
        val hasSavedSessionKey = sessionManager.hasValidToken()
        Logger2.info(
            ">> deAuthenticateBlocking(), reason: $reason, hasSessionKey=$hasSessionKey "
                    + "hasSavedSessionKey=$hasSavedSessionKey, currentUser=${context.userInfo == null}"
        )
        if (hasSessionKey || hasSavedSessionKey || context.userInfo != null) {
            connectionListener.onCommand(DisconnectedEvent(reason))
        }
    }

    /**
     * Clears the user agent suffix and the current user, destroys and drops any connection, then
     * resets the socket handler. With no connection, it only clears the context fields and resets
     * the handler.
     */
    private fun handleLogout3() {
        Logger2.info("handleLogout()")
        context.userAgentSuffix = ""
        context.userInfo = null
        if (connection != null) {
            connection?.destroy()
            connection = null
        }
        requestHandler.reset()
    }

    /**
     * Handles commands from the socket handler. Login commands go to the connection and
     * session-expired commands go to the session manager. Every command then reaches
     * requestQueueEventListener.
     */
    private fun onCommand(command: Command) {
        when (command) {
            is LoginCommand -> connection?.sendCommand(command)
            is SessionExpiredCommand -> sessionManager.onCommand2(command)
        }
        requestQueueEventListener.onCommand(command)
    }

    /**
     * Asks the connection to reconnect only when chat service is available, a session can be
     * refreshed and the app is in the foreground. It runs before every send and sendMessageAsync.
     */
    private fun reconnectIfDisconnected3() {
        Logger2.debug("++ reconnectIfDisconnected(), isAvailableWebSocket=${sessionManager.hasChatService()}")
        if (sessionManager.hasChatService() && sessionManager.shouldRefresh() && context.isForeground) {
            connection?.reconnectIfDisconnected2()
        }
    }

    /**
     * Performs one REST call on the calling thread. A SendbirdException becomes an ApiResult error
     * instead of propagating.
     */
    private fun sendApiRequest(request: ApiRequest): ApiResult {
        Logger2.info("sendApiRequest. isSessionKeyRequired: ${request.isSessionKeyRequired}, hasSessionKey: ${sessionManager.shouldRefresh()}")
        if (context.isSessionActive || request.url == context.sessionToken) {
            val error = SendbirdNetworkException(
                "Mock internet failure when sending a request. (" +
                        request.url + ")"
            )
            Logger2.warn(error.message)
            return ApiResult.ApiError(error)
        }

        if (request.isQueued) {
            apiCommandQueue.start(true)
        }

        // A session key is required but none can be refreshed, so the request is rejected unless
        // it has its own Session-Key header and the saved token is valid. For example, a header
        // with hasValidToken true passes, while a header with an invalid token fails.
        if (request.isSessionKeyRequired && !sessionManager.shouldRefresh() &&
            (request.customHeader["Session-Key"] == null || !sessionManager.hasValidToken())
        ) {
            val error = SendbirdConnectionRequiredException(
                "Can't send a request (" +
                        request.url + ") when the user is logged out."
            )
            Logger2.warn(error.message)
            return ApiResult.ApiError(error)
        }
        try {
            val response = requestHandler.sendRequest(request, sessionManager.getSessionToken())
            return ApiResult.ApiSuccess(response)
        } catch (e: SendbirdException) {
            Logger2.debug("api exception: $e")
            // Only requests that are both refreshable and session-keyed try a refresh, and only
            // for refreshable error codes. The refresh future is awaited on this thread, and any
            // exception from get becomes a SessionRefreshError with code 800502.
            if (request.isRefreshable && request.isSessionKeyRequired) {
                if (!ErrorCodeUtils.isSessionRefreshable(e.code)) {
                    return ApiResult.ApiError(e)
                }
                val sessionRefreshResult =
                    try {
                        sessionManager.refreshSession(e.code)?.get() as session.SessionRefreshResult?
                    } catch (ex: Exception) {
                        Logger2.info("handleSessionRefresh().get() error: $ex")
                        SessionRefreshError(SendbirdException(ex, 800502))
                    }
                Logger2.warn("Session key refreshed: $sessionRefreshResult")
                // A completed refresh sends the same request again by recursion, so a later
                // refreshable failure can start another refresh. A null, revoked or error result
                // ends with an error.
                return when (sessionRefreshResult) {
                    null -> ApiResult.ApiError(e)
                    is SessionRefreshDone -> {
                        Logger2.info("Session key has been changed. Request api again")
                        sendApiRequest(request)
                    }

                    is SessionRefreshRevoked -> ApiResult.ApiError(sessionRefreshResult.exception)
                    is SessionRefreshError -> ApiResult.ApiError(sessionRefreshResult.exception)
                }
            }
            return ApiResult.ApiError(e)
        }
    }

    /**
     * Delivers the command's prepared receive command only when the failure code is in
     * fallbackErrorCodes and the command carries one. Otherwise the callback receives the cause as
     * a plain error.
     */
    private fun sendFallback(
        cause: SendbirdException,
        command: SendSBCommand,
        callback: ResponseCallback?
    ) {
        Logger2.debug(
            "sendFallback. command: [${command.commandType}], fallback: ${command.callback}, cause: $cause"
        )
        val requestCommand = command
        val fallbackCmd = requestCommand.callback

        if (fallbackCmd != null && ErrorCodeUtils.fallbackErrorCodes().contains(cause.code)) {
            // The id is recorded before the asynchronous delivery and removed only if delivery
            // throws, so a successful fallback leaves the id tracked.
            addRequestId(requestCommand.requestId)
            ExecutorUtils.execute(apiTaskExecutor) {
                try {
                    val receiveCommand = fallbackCmd.receiveCommand
                    // If a receive command needs an ack and its request id is null or empty, it is
                    // given one before delivery.
                    if (receiveCommand.commandType.isAckRequired) {
                        val receivedRequestId: CharSequence? = receiveCommand.requestId
                        if (receivedRequestId == null || receivedRequestId.length == 0) {
                            receiveCommand.assignRequestId()
                        }
                    }
                    callback?.onResult(ApiResult.ApiSuccess(receiveCommand))
                } catch (e: SendbirdException) {
                    Logger2.info("fallback api exception: $e, e cause: ${e.cause}, cause: $cause, networkConnected: ${context.isNetworkConnected()}, reqCommand: $requestCommand")
                    removeRequestId(requestCommand.requestId)
                    // An IO cause while offline reports the original failure instead of the
                    // fallback's own exception. Both paths pass true as the second ApiResult
                    // argument.
                    if (e.cause is IOException && !context.isNetworkConnected()) {
                        callback?.onResult(ApiResult.ApiError(cause, true))
                    } else {
                        callback?.onResult(ApiResult.ApiError(e, true))
                    }
                }
            }
        } else {
            callback?.onResult(ApiResult.ApiError(cause))
        }
    }

    // region NetworkClient API

    override val isConnected: Boolean
        get() {
            // True whenever a connection object exists, whatever state it is in.
            return connection != null
        }

    override val host: String?
        get() {
            // Reports the connection's user id, or null without a connection.
            return connection?.userId
        }

    override val status: ConnectionStatus
        get() {
            // The pending-command state maps to OPEN and the two connecting states map to
            // CONNECTING. Every other listed state, or no connection at all, maps to CLOSED.
            return when (connection?.currentState?.get()) {
                is PendingCommandState -> ConnectionStatus.OPEN
                is ReconnectingState2,
                is ConnectingStateImpl -> ConnectionStatus.CONNECTING

                is IdleState,
                is InternalDisconnectedState,
                is ReconnectingState,
                is LogoutState,
                null -> ConnectionStatus.CLOSED
            }
        }

    /**
     * Has an effect only when a connection exists, because the safe call skips a null one. close,
     * disconnect and reset follow the same pattern.
     */
    override fun connect() {
        if (!context.isUserInfoMissing || connection != null) {
            connection?.scheduleBackgroundCheck()
        }
    }

    override fun disconnect() {
        if (!context.isUserInfoMissing || connection != null) {
            connection?.stopBackgroundCheck()
        }
    }

    /**
     * The id is added before submission and removed on failure, so contains returns true for
     * requests in flight and requests that succeeded. A success value is cast to JsonElement and
     * converted to a JsonObject, which throws if the body is not a JSON object.
     */
    override fun send(request: ApiRequest, requestId: String?): Future<ApiResult> {
        Logger2.debug("send(request: $request). requestId: $requestId")
        reconnectIfDisconnected3()
        if (requestId != null) {
            addRequestId(requestId)
        }
        return apiTaskExecutor.submit(Callable {
            val result = sendApiRequest(request)
            if (result is ApiResult.ApiSuccess) {
                ApiResult.ApiSuccess((result.value as k_2).asJsonObject)
            } else {
                if (requestId != null) {
                    removeRequestId(requestId)
                }
                result
            }
        })
    }

    override fun close() {
        if (!context.isUserInfoMissing || connection != null) {
            connection?.scheduleTimeout()
        }
    }

    override fun reset() {
        if (!context.isUserInfoMissing || connection != null) {
            connection?.scheduleSessionReady()
        }
    }

    /**
     * Same flow as send, but the result goes to the callback on the executor thread instead of
     * through a Future.
     */
    override fun sendMessageAsync(
        request: ApiRequest,
        requestId: String?,
        callback: ResponseCallback?
    ) {
        Logger2.debug("Request: " + request.url + " (request: " + request + "). requestId: " + requestId)
        reconnectIfDisconnected3()
        if (requestId != null) {
            addRequestId(requestId)
        }
        ExecutorUtils.execute(apiTaskExecutor) {
            val response = sendApiRequest(request)
            if (response is ApiResult.ApiSuccess) {
                callback?.onResult(ApiResult.ApiSuccess((response.value as k_2).asJsonObject))
            } else {
                if (requestId != null) {
                    removeRequestId(requestId)
                }
                callback?.onResult(response)
            }
        }
    }

    /**
     * Marks the executor used by configure as shut down first. With a connection, logout runs
     * through it and the handler runs when logout completes. Without one, the blocking
     * deauthentication runs and the handler is called directly on this thread.
     */
    override fun awaitResponse(
        reason: LogoutReason,
        handler: (() -> Unit)?
    ) {
        requestTimer.setShutdown(true)
        val connectionStateManager = connection
        Logger2.debug("Disconnect - connectionStateManager exists:${connectionStateManager != null}")
        if (connectionStateManager != null) {
            connectionStateManager.logout(reason) {
                handler?.invoke()
            }
        } else {
            deauthenticateBlocking(reason)
            handler?.invoke()
        }
    }

    override fun configure(
        userId: String,
        wsUrl: String?,
        apiHost: String?,
        wsHost: String?,
        userInfo: UserInfo?,
        connectId: String,
        handleLogout: () -> Unit,
        callback: ((UserInfo?, SendbirdException?) -> Unit)?
    ) {
        // Setup runs as a task on requestTimer, so this method can return before the connection
        // changes. The stored API host preference is removed and the base URL is set from apiHost,
        // or from the app's default when apiHost is null.
        ExecutorUtils.executeCancelable(requestTimer) {
            PreferenceStore.remove("KEY_CURRENT_API_HOST")
            apiClient.baseUrl = apiHost ?: IdGenerator.defaultApiHost(context.appId)

            val current = connection
            Logger2.debug("[$connectId] SendbirdChatMain connect with $userId")
            // There are three cases. No connection creates one. The same user reuses it and
            // replaces its connection data only if that data changed. A different user triggers
            // switchUser, which destroys the old connection before creating the new one. With the
            // local cache on, a missing or different cached user clears both this manager's state
            // and the caller's.
            if (current == null) { // connect new user.
                Logger2.debug("[$connectId] No connected user")
                if (context.isUseLocalCache && (userInfo == null || userInfo.userId != userId)) {
                    Logger2.debug("[$connectId] Had different user cache saved. clearing data")
                    handleLogout3()
                    handleLogout()
                }

                connection = createConnection(userId, wsUrl, wsHost)
                connection?.connect2(connectId) { user, e ->
                    callback?.invoke(user, e)
                }
            } else if (current.userId == userId) { // connect same user.
                Logger2.debug("[$connectId] Connect with same user $userId")
                val connData = ConnectionData(wsUrl, UrlUtils.wsHostOf(wsHost, context.appId))
                if (current.connectionData != connData) {
                    current.connectionData = connData
                }
                current.connect2(connectId) { user, e ->
                    callback?.invoke(user, e)
                }
            } else if (current.userId != userId) { // connect different user.
                Logger2.debug("[$connectId] Connect with different user ${current.userId}, $userId")
                current.switchUser {
                    current.destroy()
                    connection = createConnection(userId, wsUrl, wsHost)
                    connection?.connect2(connectId) { user, e ->
                        callback?.invoke(user, e)
                    }
                }
            }
        }
    }

    /**
     * Runs the REST call on the caller's thread rather than on the executor.
     */
    override fun openChannel(request: ApiRequest): ApiResult {
        return sendApiRequest(request)
    }

    /**
     * Runs on the socket thread. When the queue is not live, a non-lazy command fails at once,
     * while a lazy one starts the queue and, if the queue is still not live, goes to sendFallback.
     * For example, lazy=true with sessionLive=true becomes non-lazy and is rejected with a
     * closed-connection error.
     */
    override fun sendCommand(
        lazy: Boolean,
        command: SendSBCommand,
        callback: ResponseCallback?
    ) {
        Logger2.debug("Send: " + command.commandType + command.payload + " (lazy: " + lazy + ")")
        wsTaskExecutor.execute {
            var lazy = lazy
            // a live session always sends commands non-lazily
            if (sessionLive) {
                lazy = false
            }

            if (!lazy && !wsCommandQueue.isLive) {
                if (callback != null) {
                    val error = SendbirdConnectionClosedException(
                        "Trying to send a non-lazy command when commandQueue is not live."
                    )
                    Logger2.warn(error.message)
                    callback.onResult(ApiResult.ApiError(error))
                }
                return@execute
            }

            wsCommandQueue.start(lazy)
            if (!wsCommandQueue.isLive) {
                sendFallback(
                    SendbirdConnectionRequiredException(
                        "CommandQueue is not live when trying to send a command.(" +
                                command.payload +
                                ")"
                    ),
                    command,
                    callback
                )
                return@execute
            }
            // A command that needs a session key is sent only when the session can be refreshed.
            // Errors from the handler are passed through sendFallback.
            if (!command.isSessionKeyRequired ||
                sessionManager.shouldRefresh()
            ) {
                requestHandler.sendCommand(command) {
                    if (it is ApiResult.ApiSuccess) {
                        callback?.onResult(it)
                    } else if (it is ApiResult.ApiError) {
                        sendFallback(it.exception, command, callback)
                    }
                }
            } else {
                if (callback != null) {
                    val error = SendbirdConnectionRequiredException(
                        "Connection is not setup properly when trying to send a command.(" +
                                command.payload +
                                ")"
                    )
                    Logger2.warn(error.message)
                    callback.onResult(ApiResult.ApiError(error))
                }
            }
        }
    }

    override fun setPolicy(commandFactory: CommandFactory) {
        // Writes into the same map the handler was built with, replacing any factory that has the
        // same id. Reading requestHandler here builds the handler if it does not exist yet.
        requestHandler.commandFactories[commandFactory.factoryId] = commandFactory
    }

    /**
     * True for ids added by send, sendMessageAsync or sendFallback until a failure or a disconnect
     * removes them.
     */
    override fun contains(requestId: String) = requestIds.contains(requestId)
    // endregion
}
