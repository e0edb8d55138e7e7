/*
 * Holds the process-wide chat session as a singleton and drives its init, connect and local-cache
 * lifecycle across three single-thread executors. init checks the params on the calling thread,
 * then queues session creation on mainExecutor; when caching is on, that task queues the
 * stored-config check and the database open on cacheExecutor. Connect and push registration first
 * hop through workerExecutor, and connect then moves to cacheExecutor, so it lines up behind
 * pending database work. The flags initialized and databaseReady together form isReady, which
 * gates connect. getChatMainOrThrow briefly waits on mainExecutor when init has been called but
 * the core is not yet set. User callbacks are delivered through MainThreadDispatcher.post.
 */
package app.chat2

import app.auth2.AuthRegistry
import app.core.common.MainThreadDispatcher
import app.core.common.NoOp
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import app.util.SendResult
import app.sdk.MainSdkInfo
import app.sdk.PlatformType
import app.sdk.ProductType
import logging.LogLevel2
import logging.Logger2
import app.session2.ChatCore
import app.db.DatabaseCallback
import app.cache.CacheInitializer
import cache.ChannelCache
import app.cache.PreferenceStore
import app.device.DeviceInfo
import app.result.ConnectStatusMapper
import app.result.PushProvider
import app.push.PushProviderMapper
import params.InitParams
import params.MessageCollectionCreateParams
import channel.cache.CacheClearType
import channel.cache.LocalCacheManager
import app.chat.listeners.BaseChannelHandler
import app.chat.listeners.ClearCacheCallback
import app.chat.listeners.ConnectCallback
import app.chat.listeners.InitCallback
import app.chat.listeners.PushTokenCallback
import message.collection.GroupChannelCollectionHandler
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.user.User
import android.content.Context
import android.os.Build
import android.util.Log
import java.security.Security
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.conscrypt.Conscrypt

object SendbirdChat {

    /**
     * Set only on mainExecutor after a session is created; cleared by a full re-init and by
     * resetSdk. Other code reaches it through getChatMainOrThrow.
     */
    private var chatMain: ChatCore? = null

    /**
     * Becomes true as soon as init has queued session creation, before that work finishes. It is
     * reset to false if session creation throws, and by resetSdk.
     */
    var initialized = false
        private set
    /**
     * True once the local database finished opening, or right away when caching is off. It is also
     * set true after a failed open, so that connect can proceed without caching.
     */
    var databaseReady = false
        private set

    var pendingTask: Runnable? = null
        private set

    /**
     * Lives for the whole object, unlike mainExecutor and cacheExecutor, which each full init
     * replaces. It runs push registration, extension updates and the first hop of connect in
     * submission order.
     */
    private val workerExecutor = ExecutorFactory.createSingleThreadExecutor("sbc_we")
    /**
     * Each full init creates a new one with a time-stamped name and passes the previous one to
     * ExecutorUtils.shutdownNow.
     */
    private var mainExecutor: ExecutorService? = null
    private var cacheExecutor: ExecutorService? = null

    private val listenerMap = ConcurrentHashMap<Any, Any>()
    private val extensionMap = ConcurrentHashMap<Any, Any>()

    @JvmStatic
    val sdkVersion: String
        get() = "4.26.0"

    /**
     * Passed into AuthRegistry.openSession through toSdkContext during session creation.
     */
    private val sdkInfo = MainSdkInfo(
        ProductType.CHAT,
        PlatformType.ANDROID,
        sdkVersion
    )

    @JvmStatic
    fun getCurrentSessionKey(): String? {
        return try {
            // Passes false so no not-ready warning is logged; any exception, including having no
            // session yet, gives null.
            getChatMainOrThrow(false).sessionState.sessionKey
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getLocalCacheSize(context: Context) =
        LocalCacheManager.getCacheSize(context)

    @JvmStatic
    fun getCurrentUser(): User? {
        return try {
            // Goes through getChatMain, so a warning is logged while the database is not ready,
            // but the user is still returned.
            getChatMain().sessionState.currentUser
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    val isReady: Boolean
        get() = initialized && databaseReady

    /**
     * Synchronized, so concurrent init calls cannot interleave their executor swaps. The copy
     * swaps localCacheConfig for DeviceInfo's version of it, and the Boolean returned by
     * initChatMain is dropped: the outcome reaches the caller only through handler.
     */
    @JvmStatic
    @Synchronized
    fun init(
        initParams: InitParams,
        handler: InitCallback
    ) {
        val params = initParams.copy(
            localCacheConfig = DeviceInfo.getInfo(initParams.localCacheConfig)
        )
        params.sdkConfig = initParams.sdkConfig
        params.apiHost = initParams.apiHost

        initChatMain(params, handler)
    }

    /**
     * Puts Conscrypt at position 1 of the security provider list so that it is preferred.
     * NoClassDefFoundError means the library is absent; it is logged only below Android Q. Any
     * other Throwable is logged. This runs on a thread of its own that nothing waits for.
     */
    private fun installConscryptProvider() {
        Logger2.debug("initConscrypt")
        try {
            val provider = Conscrypt.newProvider()
            val index = Security.insertProviderAt(provider, 1)
            Logger2.debug("conscrypt inserted at $index")
        } catch (e: NoClassDefFoundError) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Logger2.error(
                    "[SendbirdChat] Couldn't locate conscrypt dependency from your build.gradle. If this is intended, you can safely ignore this log.\n" +
                            "Detail error = ${Log.getStackTraceString(e)}"
                )
            }
        } catch (e: Throwable) {
            Logger2.error(
                "[SendbirdChat] TLS 1.3 might be disabled for some unknown reason. If this is intended, you can safely ignore this log.\n" +
                        "Detailed error = ${Log.getStackTraceString(e)}"
            )
        }
    }

    private fun initChatMain(
        initParams: InitParams,
        handler: InitCallback
    ): Boolean {
        // The log level from params is applied only while the current level orders above DEV; at
        // DEV or lower, the existing level is kept.
        if (Logger2.logLevel.order > LogLevel2.DEV.order) {
            Logger2.setLogLevel(initParams.logLevel)
            AuthRegistry.setLogger(initParams.logLevel.toExternalLevel())
        }
        Logger2.info("init: $initParams")
        NoOp.noOp()

        // isBlank rejects both "" and "  ". The failure is posted to the handler and nothing is
        // torn down, so an existing session stays as it was.
        if (initParams.appId.isBlank()) {
            Logger2.warn("App ID should contain a valid value.")
            MainThreadDispatcher.post(handler) {
                val e =
                    SendbirdInvalidArgumentsException("App ID should contain a valid value.")
                Logger2.error(e.message)
                handler.onFailed(e)
            }
            return false
        }

        val previousChatMain = chatMain
        Logger2.debug("previous chatMain exists: " + (previousChatMain != null))
        // A repeat init with the same config keeps the existing core: it refreshes the session
        // state and app version and reports success, without rebuilding the executors or the
        // database.
        if (previousChatMain != null) {
            val sessionState = previousChatMain.sessionState
            if (sessionState != null) {
                if (sessionState.isSameConfig(initParams)) {
                    Logger2.debug(
                        "same init. isDbOpened = " + previousChatMain.localCache.isOpened() +
                                ", isDatabaseSetupFinished = " + databaseReady
                    )
                    sessionState.reinitialize(initParams)
                    sessionState.authManager.setAppVersion(initParams.appVersion)
                    if (initParams.isForeground) {
                        AuthRegistry.lifecycleHandler.onActivityResumedInternal()
                    }

                    // When caching is on and the database is not ready, onSuccess is queued on the
                    // single cache thread behind the pending open. If cacheExecutor is null, the
                    // handler is never called.
                    if (initParams.useCaching && !databaseReady) {
                        cacheExecutor?.let {
                            ExecutorUtils.submit(
                                it
                            ) {
                                completeInit(handler)
                            }
                        }
                    } else {
                        MainThreadDispatcher.post(handler) {
                            handler.onSuccess()
                        }
                    }
                    return true
                }
            }
        }

        // A full init passes the old executors to shutdownNow and drops chatMain before creating
        // new executors. previousChatMain is kept so that it can be destroyed on the new
        // mainExecutor.
        mainExecutor?.let { ExecutorUtils.shutdownNow(it) }
        cacheExecutor?.let { ExecutorUtils.shutdownNow(it) }
        chatMain = null
        mainExecutor = ExecutorFactory.createSingleThreadExecutor("sbc_cmce_${System.currentTimeMillis()}")
        cacheExecutor = ExecutorFactory.createSingleThreadExecutor("sbc_ce_${System.currentTimeMillis()}")

        thread { installConscryptProvider() }

        val context = initParams.context
        // Unregistered here and registered again inside initializeChatMain on the new
        // mainExecutor.
        AuthRegistry.unregisterLifecycle(context)
        val applicationContext = context.getApplicationContext()
        ChannelCache.init(applicationContext)
        val applicationContext1 = context.getApplicationContext()
        CacheInitializer.init(applicationContext1)
        val applicationContext2 = context.getApplicationContext()
        PreferenceStore.init(applicationContext2)

        // Reset only when caching is on. With caching off, initializeChatMain sets the flag to
        // true later.
        if (initParams.useCaching) {
            databaseReady = false
        }

        ExecutorUtils.submit(
            mainExecutor
        ) {
            initializeChatMain(
                previousChatMain,
                context,
                initParams,
                handler
            )
        }
        // Set before the queued task runs. This is what makes getChatMainOrThrow wait on
        // mainExecutor instead of failing at once.
        initialized = true
        return true
    }

    // Reports success for a repeated init while the database setup is still pending.
    private fun completeInit(handler: InitCallback) {
        MainThreadDispatcher.post(handler) {
            handler.onSuccess()
        }
    }

    // mainExecutor 에서 초기 1회 호출.
    private fun initializeChatMain(
        chatMain: ChatCore?,
        context: Context,
        initParams: InitParams,
        handler: InitCallback
    ) {
        // Clean up
        chatMain?.destroy(CacheClearType.DB_AND_MEMORY)

        // Pairs with the unregisterLifecycle call made in initChatMain before this task was
        // queued.
        AuthRegistry.registerLifecycle(context)

        // The host is stored only when non-null, so a null apiHost leaves any previously stored
        // value in place.
        val savedHost: String? = initParams.apiHost
        savedHost?.let {
            PreferenceStore.put("KEY_CURRENT_API_HOST", it)
        }

        val main: ChatCore
        try {
            val authMain = AuthRegistry.openSession(
                initParams.toSdkContext(sdkInfo)
            )
            main = initParams.sdkConfig.createSession(initParams, authMain)
        } catch (thr: Throwable) {
            // UnsatisfiedLinkError gets the missing-sqlcipher message; every other Throwable gets
            // the generic init-failed message.
            val ex = if (thr is UnsatisfiedLinkError) {
                SendbirdException(
                    "There's no sqlcipher dependencies. " + thr.message,
                    thr,
                    800701
                )
            } else {
                SendbirdException(
                    "SendbirdChatMain initialize failed. " + thr + " " + thr.message + "}",
                    thr,
                    800103
                )
            }

            // On failure, connect throws because initialized is false, both executors are shut
            // down and chatMain stays null, so only a new init can recover.
            initialized = false
            Logger2.logException(ex)
            MainThreadDispatcher.post(handler) {
                it.onFailed(ex)
            }

            mainExecutor?.shutdown()
            cacheExecutor?.shutdownNow()
            return
        }
        // Set only after success. Threads waiting on mainExecutor in getChatMainOrThrow see it
        // once this task returns.
        this.chatMain = main

        if (initParams.isForeground) {
            AuthRegistry.lifecycleHandler.onActivityResumedInternal()
        }

        // Without caching, the database counts as ready at once. Stored caches and preferences are
        // wiped on cacheExecutor, and success is posted without waiting for that wipe.
        if (false == initParams.useCaching) {
            databaseReady = true
            ExecutorUtils.submit(cacheExecutor) {
                clearCacheOnInit(context, main)
            }
            MainThreadDispatcher.post(handler) {
                it.onSuccess()
            }
        } else {
            // Queued before setupLocalCache queues the open, so on the single cache thread any
            // stale-data clearing finishes before the database is opened.
            ExecutorUtils.submit(cacheExecutor) {
                checkCachedConfig(initParams, main)
            }
            setupLocalCache(
                main,
                context,
                initParams.appId,
                handler
            )
        }
    }

    // Clears cached data when the sqlcipher setting or the app id has changed.
    private fun checkCachedConfig(
        initParams: InitParams,
        chatMain: ChatCore
    ) {
        val posMgr = PreferenceStore

        posMgr.attach(ChannelCache)
        initParams.localCacheConfig.reset()
        val useSqlcipher = posMgr.getBoolean("KEY_SQLCIPHER_ENABLED")
        // Clears the database when the stored sqlcipher flag is present and not false.
        if (useSqlcipher != null && (false != (useSqlcipher))) {
            Logger2.info(
                "SqlcipherConfig has changed. Use sqlcipher:" + useSqlcipher + " -> " + false
                        + ". Clear cached data and re-initialize db."
            )
            clearCachedData(
                initParams.context,
                chatMain
            )
        }
        // A missing or empty saved id counts as a first run, not a change. For example, saved "A"
        // with current "B": if the database is not yet ready it is deleted; if it is ready,
        // caching jobs stop and the memory caches and preferences are cleared instead.
        val savedAppId = posMgr.getString("KEY_CURRENT_APPID")
        Logger2.info("savedAppId: $savedAppId")
        if ((!savedAppId.isNullOrEmpty()) && savedAppId != initParams.appId) {
            Logger2.error("-- The previous app id and current app id is not matched.")
            Logger2.verbose("isDatabaseSetupFinished: $databaseReady")
            if (!databaseReady) {
                clearCachedData(
                    initParams.context,
                    chatMain
                )
            } else {
                chatMain.stopLocalCachingJobs(CacheClearType.DB_AND_MEMORY)
                ChannelCache.clearAll()
                posMgr.clear()
            }
        }
    }

    /**
     * Wipes the memory channel cache and every preference, then deletes the database.
     * initializeChatMain ignores the returned exception.
     */
    private fun clearCacheOnInit(
        context: Context,
        chatMain: ChatCore
    ): SendbirdException? {
        ChannelCache.clearAll()
        PreferenceStore.clear()

        return clearCachedData(context, chatMain)
    }

    @JvmStatic
    fun registerPushToken(
        gcmRegToken: String,
        handler: PushTokenCallback?
    ) {
        // The plain variant always passes isAsync as false.
        registerPushTokenAsync(gcmRegToken, false, handler)
    }

    @JvmStatic
    fun registerPushTokenAsync(
        gcmRegToken: String,
        isAsync: Boolean,
        handler: PushTokenCallback?
    ) {
        ExecutorUtils.submit(workerExecutor) {
            registerPushTokenOnWorker(gcmRegToken, isAsync, handler)
        }
    }

    // WORKER 에서 호출.
    private fun registerPushTokenOnWorker(
        gcmRegToken: String,
        isAsync: Boolean,
        handler: PushTokenCallback?
    ) {
        // Before init, or after a failed one, there is no chat core: the callback gets the error.
        val pushManager = try {
            // authManager goes through getChatMain, which may wait up to 7 seconds for a pending
            // init before throwing.
            authManager.pushManager
        } catch (e: Exception) {
            MainThreadDispatcher.post(handler) { it.onResult(null, SendbirdException(e, 800100)) }
            return
        }
        // In this method the token is always registered under the GCM provider, with the three
        // trailing flags being isAsync and two falses. The status is mapped before it reaches the
        // handler.
        pushManager.registerPushToken(
            PushProviderMapper.map(PushProvider.GCM),
            gcmRegToken,
            isAsync, false,
            false
        ) { status, exception ->
            MainThreadDispatcher.post(handler) {
                it.onResult(
                    ConnectStatusMapper.map(
                        status
                    ),
                    exception)
            }
        }
    }

    @JvmStatic
    fun setLocalCachingEnabled(enabled: Boolean) {
        val lifecycleHandler = AuthRegistry.lifecycleHandler
        lifecycleHandler.setAutoBackgroundDetection(enabled)
        if (enabled) {
            authManager.setNetworkEnabled(lifecycleHandler.isForeground())
        } else {
            authManager.setNetworkEnabled(true)
        }
    }

    private fun setupLocalCache(
        main: ChatCore,
        context: Context,
        appId: String,
        handler: InitCallback
    ) {
        Logger2.debug("setupLocalCache")
        val future =
            cacheExecutor?.let {
                ExecutorUtils.submitOrNull(
                    it
                ) {
                    openLocalDatabase(
                        main,
                        context,
                        appId,
                        handler
                    )
                }
            }

        // A null future means there was no cache executor to run the open, which the message
        // treats as an init cut short by a newer init call.
        if (future == null) {
            // already disabled chatmain executor.
            MainThreadDispatcher.post(handler) {
                it.onFailed(
                    SendbirdException(
                        IllegalStateException("ChatMainExecutor is disabled. Current init process interrupted from consecutive SendbirdChat.init() call."),
                        800100
                    )
                )
            }
        }
    }

    /**
     * Runs on cacheExecutor and blocks that thread until onCompleted fires or 60 seconds pass, so
     * later cache tasks, including connect, wait behind it.
     */
    private fun openLocalDatabase(
        main: ChatCore,
        context: Context,
        appId: String,
        handler: InitCallback
    ) {
        try {
            val waitForDb = CountDownLatch(1)
            val contextApp = context.getApplicationContext()
            // Only onCompleted releases the latch; onUpgrade just forwards onUpgraded to the
            // handler.
            main.addCacheHandler(contextApp, object : DatabaseCallback {
                override fun onCreate() {
                    Logger2.verbose(">> SendbirdChat database onCreate")
                }

                override fun onUpgrade(
                    oldVersion: Int,
                    newVersion: Int
                ) {
                    Logger2.verbose(">> onUpgrade, oldVersion=$oldVersion, newVersion=$newVersion")
                    MainThreadDispatcher.post(handler) {
                        it.onUpgraded()
                    }
                }

                override fun onStarted() {
                    Logger2.verbose(">> SendbirdChat database onStarted")
                }

                override fun onOpened() {
                    Logger2.verbose(">> SendbirdChat database has been opened")
                }

                override fun onCompleted() {
                    Logger2.verbose(">> SendbirdChat database onCompleted")
                    waitForDb.countDown()
                }
            })
            if (waitForDb.await(
                    60L,
                    TimeUnit.SECONDS
                )
            ) {
                // Stored so that checkCachedConfig on a later init can compare them with the new
                // params.
                PreferenceStore.put("KEY_CURRENT_APPID", appId)

                /* set sqlcipher flag */
                main.sessionState.initParams.localCacheConfig.reset()
                PreferenceStore.putBoolean("KEY_SQLCIPHER_ENABLED", false)

                databaseReady = true

                MainThreadDispatcher.post(handler) {
                    it.onSuccess()
                }
            } else {
                // The timeout is thrown into the catch below and handled like any other open
                // failure.
                throw SendbirdException(
                    "Db initialize took more than " + 60L + " seconds.",
                    800700
                )
            }
        } catch (t: Throwable) {
            Logger2.error(
                "++ Changing to useLocalCache=false mode from exception:\n${Log.getStackTraceString(t)}"
            )

            // failed to open a database. make chatMain disable useLocalCache.
            main.sessionState.switchCaching(false)
            clearCachedData(context, main)

            databaseReady = true

            MainThreadDispatcher.post(handler) {
                it.onFailed(
                    SendbirdException(t, 800700)
                )
            }
        }
    }

    @JvmStatic
    fun addConnectionHandler(
        identifier: String,
        handler: BaseChannelHandler
    ) {
        Logger2.verbose("id: $identifier, handler: $handler")
        // An empty identifier is ignored silently; otherwise this throws RuntimeException when no
        // core exists.
        if (identifier.isEmpty()) return
        getChatMain().addEventHandler(identifier, handler)
    }

    /**
     * extensions 와 customData 검증
     *
     * @return extensions, customData 에 문제가 없으면 `true`
     */
    @JvmStatic
    fun validateExtensions(
        extensions: List<MainSdkInfo>,
        customData: Map<String, String>?
    ): Boolean {
        // Fails for an empty list or for any unsupported entry. The logged version belongs to the
        // first unsupported entry, or is null when the list is empty.
        if (extensions.isEmpty() or extensions.any { !it.isSupported }) {
            val version =
                extensions.firstOrNull { !it.isSupported }?.version
            Logger2.error("Invalid SDK version ($version)")
            return false
        }
        if (customData != null && customData.isNotEmpty()) {
            for (entry in customData.entries) {
                // Any & or = in a key or value fails, for example key "a" with value "x=1".
                if (Regex("[&=]").containsMatchIn(entry.key) || Regex("[&=]").containsMatchIn(
                        entry.value
                    )
                ) {
                    Logger2.error("customData's key, value should not co ntain \"&\" or \"=\".")
                    return false
                }
            }
        }

        // Validation happens on the caller's thread, but the merge is queued on the worker thread,
        // so true only means the input passed the checks.
        workerExecutor.let {
            it.submit(Runnable {
                updateExtensions(extensions, customData)
            })
        }
        return true
    }

    // WORKER 에서 호출.
    private fun updateExtensions(
        extensions: List<MainSdkInfo>,
        customData: Map<String, String>?
    ) {
        val sdkParams = getChatMain().sessionState.networkConfig
        val currentExtensions = sdkParams.extensions
        // Entries are keyed by platform, so an entry replaces any stored one for the same
        // platform. customData is merged into extraParams without removing existing keys.
        currentExtensions.putAll(extensions.map { it.platform to it })
        sdkParams.extraParams.putAll(
            customData ?: emptyMap()
        )
    }

    @JvmStatic
    fun connectUser(
        userId: String,
        ts: String?,
        handler: ConnectCallback?
    ) {
        // Both hosts are null, so connect uses the default endpoints.
        connectUserWithOptions(userId, ts, null, null, handler)
    }

    @JvmStatic
    fun connectUserWithOptions(
        userId: String,
        ts: String?,
        apiHostUrl: String?,
        wsHostUrl: String?,
        handler: ConnectCallback?
    ) {
        Logger2.verbose("-- isInitialized=(" + initialized + ", " + this.isReady + ")")
        // Throws on the caller's thread when init never queued a session, whereas an empty userId
        // is reported through the handler instead.
        if (!initialized) {
            Logger2.warn("SendbirdChat.init() should be called with returning true prior to connect().")
            throw RuntimeException("SendbirdChat.init() should be called with returning true prior to connect().")
        }
        // userId 유효성 검증
        if (userId.isEmpty()) {
            MainThreadDispatcher.post(handler) {
                val e =
                    SendbirdInvalidArgumentsException("userId is empty.")
                Logger2.error(e.message)
                it.onResult(null, e)
            }
            return
        }

        // connect 수행
        ExecutorUtils.submit(
            workerExecutor
        ) {
            connectOnWorker(
                handler,
                userId,
                ts,
                apiHostUrl,
                wsHostUrl
            )
        }
    }

    // WORKER 에서 호출.
    private fun connectOnWorker(
        handler: ConnectCallback?,
        userId: String,
        ts: String?,
        apiHostUrl: String?,
        wsHostUrl: String?
    ) {
        val chatMain: ChatCore
        try {
            chatMain = getChatMain()
        } catch (e: Exception) {
            Logger2.verboseException(e)

            MainThreadDispatcher.post(handler) {
                it.onResult(
                    null,
                    SendbirdException(
                        "SendbirdChat is not ready yet..(SendbirdChat.init() called=" + initialized + ", db setup complete (if use local caching)=" + databaseReady + ".)",
                        800100
                    )
                )
            }
            return
        }
        // A nanoTime string that tags the log line printed when the result handler is called.
        val connectId = System.nanoTime().toString()
        // The connect is queued on cacheExecutor, so it runs only after any pending database open
        // has finished or timed out.
        ExecutorUtils.submit(
            cacheExecutor
        ) {
            connectWithChatMain(
                handler,
                chatMain,
                userId,
                ts,
                apiHostUrl,
                wsHostUrl,
                connectId
            )
        }
    }

    private fun connectWithChatMain(
        handler: ConnectCallback?,
        chatMain: ChatCore,
        userId: String,
        ts: String?,
        apiHostUrl: String?,
        wsHostUrl: String?,
        connectId: String
    ) {
        // With caching on, databaseReady stays false until the open completes or fails, so this
        // rejects a connect that would otherwise start before the database is ready.
        if (!isReady) {
            Logger2.error(
                "SendbirdChat is not ready yet..(SendbirdChat.init() called=" + initialized + ", db setup complete (if use local caching)=" + databaseReady + ".)"
            )
            MainThreadDispatcher.post(handler) {
                it.onResult(
                    null,
                    SendbirdException(
                        "SendbirdChat is not ready yet..(SendbirdChat.init() called=" + initialized + ", db setup complete (if use local caching)=" + databaseReady + ".)",
                        800100
                    )
                )
            }
            return
        }
        chatMain.connect(
            userId,
            ts,
            apiHostUrl,
            wsHostUrl,
            connectId
        ) { user: User?, e: SendbirdException? ->
            onConnectResult(
                handler,
                connectId,
                user,
                e
            )
        }
    }

    // async/sync connect 후 handler 호출
    private fun onConnectResult(
        handler: ConnectCallback?,
        connectId: String,
        user: User?,
        e: SendbirdException?
    ) {
        MainThreadDispatcher.post(handler) {
            Logger2.verbose("[" + connectId + "] handler is called " + user.toString() + " " + e.toString())
            it.onResult(user, e)
        }
    }

    @JvmStatic
    internal fun queryChannels(
        params: MessageCollectionCreateParams
    ): GroupChannelCollectionHandler {
        // Copies both params and its nested messageListParams, so the collection gets its own
        // objects; isActive is then assigned onto the copy.
        val createParams = params.copy(
            messageListParams = params.messageListParams.copy()
        )
        createParams.isActive = params.isActive

        return getChatMain().createCollection(createParams)

    }

    @JvmStatic
    @Throws(InterruptedException::class, ExecutionException::class)
    fun runOnChatMainThread(listener: ClearCacheCallback?) {
        // onCleared is posted from inside the block given to runAsync, so it fires only after the
        // core runs that block.
        getChatMain().runAsync {
            MainThreadDispatcher.post(listener) {
                it.onCleared()
            }
        }
    }

    /**
     * Each access goes through getChatMain, so it throws before init and logs a warning while the
     * database is not ready.
     */
    val authManager
        get() = getChatMain().sessionState.authManager

    fun getChatMain(): ChatCore = getChatMainOrThrow()

    fun requireChatMain(doubleCheckReady: Boolean = true): ChatCore = getChatMainOrThrow(doubleCheckReady)

    /**
     * If init was called but chatMain is still null, an empty task is submitted to mainExecutor
     * and awaited for up to 7 seconds. On that single thread it can finish only after the queued
     * initializeChatMain, and any timeout or error is swallowed before the null check below.
     * doubleCheckReady only controls a warning: the core is returned even when the database is not
     * ready.
     */
    fun getChatMainOrThrow(doubleCheckReady: Boolean = true): ChatCore {
        if ((chatMain == null) && initialized) {
            try {
                // Waits for a pending initialization on the main executor.
                ExecutorUtils.submit(mainExecutor) {}?.get(7, TimeUnit.SECONDS)
            } catch (ignored: Exception) {
            }
        }
        val databaseOpened = chatMain
        if (databaseOpened == null) {
            Logger2.warn("SendbirdChat instance hasn't been initialized yet. Try SendbirdChat.init().")
            throw RuntimeException("SendbirdChat instance hasn't been initialized yet. Try SendbirdChat.init().")
        }
        if (!databaseReady && doubleCheckReady) {
            Logger2.warn("SendbirdChat db setup is not finished yet.")
        }
        return databaseOpened
    }

    fun clearCachedData(
        context: Context,
        chatMainParam: ChatCore? = null
    ): SendbirdException? {
        Logger2.warn("clearCachedDataBlocking")
        val result =
            try {
                // Clears the memory channel cache even when the early return below follows because
                // no core exists.
                ChannelCache.clear()
                val chatMain = chatMainParam ?: try {
                    getChatMainOrThrow(false)
                } catch (e: Exception) {
                    Logger2.verbose("clearCachedDataBlocking: chatMain is not initialized yet. " + e.message)
                    return null
                }

                // Stops the DB caching jobs and closes the database before deleting its file.
                chatMain.stopLocalCachingJobs(CacheClearType.DB_ONLY)
                chatMain.localCache.close()
                val clear = LocalCacheManager.deleteDatabase(context)
                SendResult.StringSyncToken(clear)
            } catch (e: Throwable) {
                Logger2.verbose(
                    "Exception in deleting database. " + Log.getStackTraceString(
                        e
                    )
                )
                val wrappedEx = SendbirdException(e)
                SendResult.FailureResult(wrappedEx)
            }

        // Returns null on success or when there is no core; otherwise it returns an exception. For
        // example, deleteDatabase returning false is wrapped as StringSyncToken(false) and becomes
        // "Failed to clear cached data."; a thrown error is returned wrapped.
        return if (result is SendResult.FailureResult<*>) {
            result.value as SendbirdException
        } else {
            val u = (result as SendResult.StringSyncToken<*>).value as Boolean
            if (false == u) {
                SendbirdException(
                    "Failed to clear cached data.",
                    800700
                )
            } else null
        }
    }

    fun resetSdk(clearCache: CacheClearType) {
        // Destroys the core with the given clear type and unregisters lifecycle. Errors, including
        // having no core, are ignored, and the flags and chatMain are reset either way; the
        // executors are left as they are.
        try {
            val main = this.getChatMainOrThrow(false)
            main.destroy(clearCache)

            val ctx = main.sessionState.context
            AuthRegistry.unregisterLifecycle(ctx, false)
        } catch (ignored: Exception) {
        }
        initialized = false
        databaseReady = false

        chatMain = null
    }
}
