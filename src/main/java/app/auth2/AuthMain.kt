/*
 * Ties an app's AuthContext to a lazily built API client, websocket client and request queue, and
 * reacts to app lifecycle and network callbacks. Each callback first acts on the request queue,
 * then dispatches an event through eventDispatcher unless no user info is known and the queue is
 * not connected. Commands and auth events update the session manager, the stat uploader and, on
 * login, the push manager before dispatch. destroy undoes the registrations made in init and then
 * runs destroyCallback.
 */
package app.auth2

import api.client.ApiClient
import app.command.Command
import app.command.CommandFactory
import app.net.config.NetworkClient
import app.net.config.NetworkService
import app.push.PushManager
import com.sendbird.android.auth.stat.LocalCacheStat
import com.sendbird.android.auth.stat.StatManager
import com.sendbird.android.exception.SendbirdException
import commands.LoginCommand
import commands.ReceiveUnreadCountCommand
import commands.UserEventCommand
import connection.state.LogoutReason
import dispatch.EventDispatcher
import events.AuthEvent
import events.DisconnectedEvent
import events.EnterBackgroundEvent
import events.EnterForegroundEvent
import events.LoginEvent
import events.LogoutEvent
import events.MessageEvent
import events.NetworkConnectedEvent
import events.NetworkDisconnectedEvent
import events.SessionEvent
import listeners.ListenerRegistry
import logging.Logger2
import user.SessionManager
import user.UserInfo
import statistics.SdkStatistics
import app.sendbird.util.ApiResult
import utils.IdGenerator
import websocket.WebSocketClient

class AuthMain internal constructor(
    initParams: InitParams,
    private val applicationStateHandler: ApplicationStateHandler,
    private val networkReceiver: NetworkStateMonitor,
    requestQueueProvider: RequestQueueProvider,
    apiClientProvider: ApiClientProvider,
    webSocketClientProvider: WebSocketClientProvider,
    val eventDispatcher: EventDispatcher = EventDispatcher(),
    val authContext: AuthContext = AuthContext(
        applicationContext = initParams.context.applicationContext,
        appId = initParams.appId,
        appVersion = initParams.appVersion,
        useLocalCache = initParams.useLocalCache,
        useDnsFallback = initParams.useDnsFallback,
        networkReceiver = networkReceiver,
        isForeground = applicationStateHandler.isForeground(),
        mainSdkInfo = initParams.mainSdkInfo,
        connectionHandlerBroadcaster = ListenerRegistry()
    )
) : AppStateListener,
    DisconnectedState,
    NetworkService {

    /**
     * Lazy, but forced during construction: the init block reads requestQueue, whose factory needs
     * apiClient, and building apiClient in turn creates statUploader.
     */
    private val apiClient: ApiClient by lazy {
        apiClientProvider.createApiClient(this, IdGenerator.generateId(initParams.appId), statUploader)
    }
    /**
     * No-op unless replaced. AuthRegistry sets it to remove this instance from its map, and
     * destroy calls it last.
     */
    var destroyCallback: () -> Unit = {}
    val webSocketClient: WebSocketClient by lazy {
        webSocketClientProvider.createWebSocketClient(this)
    }
    internal val requestQueue: NetworkClient by lazy {
        requestQueueProvider.createRequestQueue(
            networkService = this,
            apiClient = apiClient,
            webSocketClient = webSocketClient
        )
    }
    /**
     * The callback routes commands from the session manager back through onCommand, so they are
     * handled and dispatched like any other command.
     */
    val sessionManager = SessionManager(initParams.context, authContext) { onCommand(it) }
    /**
     * Registers the device's push token of the logged-in user; a token given before the login is
     * sent once the user has logged in.
     */
    internal val pushManager = PushManager(authContext) { requestQueue }
    internal val statUploader: StatManager by lazy { StatManager(authContext) { sendStat(it) } }

    /**
     * These getters read AuthContext on every call, so they reflect later changes made through it
     * rather than values captured at construction.
     */
    internal val statsProvider get() = authContext.statsProvider

    val connectionInfo get() = authContext.connectionInfo

    val sessionTimeout get() = authContext.timeoutMs

    val cacheStore get() = authContext.cacheStore

    val broadcaster get() = authContext.connectionHandlerBroadcaster

    val userInfo get() = authContext.userInfo

    fun setUserInfo(userInfo: UserInfo?) {
        authContext.userInfo = userInfo
    }

    fun getConnectionState(): ConnectionStatus {
        return requestQueue.status
    }

    fun isRequestQueueConnected(): Boolean {
        return requestQueue.isConnected
    }

    val isForeground get() = authContext.isForeground

    fun setForeground(isForeground: Boolean) {
        authContext.isForeground = isForeground
    }

    val isNetworkConnected get() = authContext.isNetworkConnected()

    fun setCustomUserAgent(value: String) {
        authContext.userAgentSuffix = value
    }

    val customUserAgent get() = authContext.userAgentSuffix

    fun setNetworkEnabled(enabled: Boolean) {
        authContext.setNetworkEnabled(enabled)
    }

    fun setAppVersion(appVersion: String?) {
        authContext.appVersion = appVersion
    }

    /**
     * Runs after the property initialisers above. Assigning authContext.requestQueue here builds
     * the lazy clients, and the network listener is added before the callback is registered and
     * the state is checked, so anything those calls trigger already finds this listener in place.
     */
    init {
        applicationStateHandler.addListener(this)
        authContext.requestQueue = requestQueue

        statUploader.append(LocalCacheStat(authContext.isUseLocalCache))
        networkReceiver.addListener(this)
        networkReceiver.registerNetworkCallback(authContext.applicationContext)
        networkReceiver.checkNetworkState()
    }

    fun addCommandFactory(commandFactory: CommandFactory) {
        requestQueue.setPolicy(commandFactory)
    }

    /**
     * Resets the queue first, then dispatches only when user info is known or the queue reports
     * connected. For example, with no user info and a disconnected queue, it returns without any
     * event. The other three state callbacks use the same guard.
     */
    override fun onNetworkConnected() {
        Logger2.log("onNetworkConnected")
        requestQueue.reset()

        if (authContext.isUserInfoMissing && !isRequestQueueConnected()) {
            return
        }
        eventDispatcher.dispatch(NetworkConnectedEvent(isRequestQueueConnected()))
    }

    override fun onNetworkDisconnected() {
        Logger2.log("onNetworkDisconnected")

        requestQueue.close()

        if (authContext.isUserInfoMissing && !isRequestQueueConnected()) {
            return
        }
        eventDispatcher.dispatch(NetworkDisconnectedEvent)
    }

    /**
     * Sets the foreground flag before the queue call, so anything reading authContext.isForeground
     * during that call sees the new value.
     */
    override fun onEnterForeground() {
        Logger2.log("onEnterForeground")
        authContext.isForeground = true
        requestQueue.disconnect()

        if (authContext.isUserInfoMissing && !isRequestQueueConnected()) {
            return
        }
        eventDispatcher.dispatch(EnterForegroundEvent(isRequestQueueConnected()))
    }

    override fun onEnterBackground() {
        Logger2.log("onEnterBackground")
        authContext.isForeground = false
        requestQueue.connect()

        if (authContext.isUserInfoMissing && !isRequestQueueConnected()) {
            return
        }
        eventDispatcher.dispatch(EnterBackgroundEvent)
    }

    /**
     * User events and unread counts update the session manager, and a successful login is recorded
     * by the stat uploader. Every command is then dispatched with the flag false; other command
     * types go straight to dispatch.
     */
    override fun onCommand(command: Command) {
        when (command) {
            is UserEventCommand -> sessionManager.handle(command)
            is ReceiveUnreadCountCommand -> sessionManager.handle(command)

            is LoginCommand.Success -> statUploader.onEvent(command)
        }
        eventDispatcher.dispatch(command, false)
    }

    /**
     * Every event goes to the session manager and the stat uploader first, and a LoginEvent also
     * passes the logged-in user id to the push manager. The dispatch flag is true only for
     * disconnect, session, login, logout and message events.
     */
    override fun onEvent(command: AuthEvent) {
        sessionManager.handle(command)
        statUploader.onEvent(command)
        if (command is LoginEvent) {
            pushManager.onLogin(command.session.session.logConfig.userId)
        }

        val discoverable = command is DisconnectedEvent ||
            command is SessionEvent ||
            command is LoginEvent ||
            command is LogoutEvent ||
            command is MessageEvent
        eventDispatcher.dispatch(command, discoverable)
    }

    /**
     * Synchronized on this instance, so concurrent logins configure the queue one at a time.
     * Cached user info is loaded only when the queue has no host yet and local cache is enabled;
     * otherwise null is passed to configure.
     */
    @Synchronized
    fun login(
        userId: String,
        accessToken: String?,
        apiHost: String?,
        wsHost: String?,
        connectId: String,
        handleExistingUserLogout: () -> Unit,
        onLogin: ((socketUser: UserInfo?, error: SendbirdException?) -> Unit)?
    ) {
        var userInfo: UserInfo? = null
        if (requestQueue.host == null && authContext.isUseLocalCache) {
            userInfo = sessionManager.loadUserInfo()
        }
        requestQueue.configure(
            userId,
            accessToken,
            apiHost,
            wsHost,
            userInfo,
            connectId,
            handleExistingUserLogout = { handleExistingUserLogout() },
            onConnected = onLogin
        )
    }

    /**
     * Calls drain(true) on the handler registry and marks the session manager destroyed before
     * tearing down statistics and unregistering callbacks. destroyCallback runs last, so registry
     * removal follows the teardown.
     */
    fun destroy() {
        authContext.connectionHandlerBroadcaster.drain(true)
        sessionManager.setDestroyed(true)
        Logger2.log("SendbirdAuthMain destroy called")
        statUploader.destroy()
        applicationStateHandler.removeListener(this)
        networkReceiver.removeListener(this)
        networkReceiver.unregisterNetworkCallback(authContext.applicationContext)
        destroyCallback()
    }

    /**
     * Forwards to the request queue, using NORMAL as the default reason.
     */
    fun executeWithReason(reason: LogoutReason = LogoutReason.NORMAL, onComplete: (() -> Unit)?) {
        requestQueue.awaitResponse(reason, onComplete)
    }

    /**
     * Used by statUploader to upload statistics; returns whatever get() yields on the result of
     * send.
     */
    private fun sendStat(request: SdkStatistics): ApiResult =
        requestQueue.send(request).get()
}
