/*
 * Connects a chat session's auth manager, event dispatcher and local channel cache. Construction
 * registers the channel event processor and this object with the dispatcher, then adds a command
 * factory to the auth manager. connect() hands login to the auth manager, and its result callback
 * refreshes the context, starts local caching jobs on a single-thread executor, then notifies the
 * caller. Commands from the dispatcher arrive in onEvent: a DisconnectedEvent clears the session
 * and all caches, a lost connection only stops caching jobs, and a ReconnectedEvent restarts them.
 * destroy() tears these parts down in a fixed order.
 */
package app.session2

import android.content.Context
import android.util.Log
import app.chat.listeners.BaseChannelHandler
import app.chat.listeners.ClearCacheCallback
import app.chat.listeners.ConnectCallback
import app.channel.sync.ChannelEventProcessor
import app.command.Command
import app.db.usercache.CacheSession
import app.di.ChannelDatabaseProvider
import app.di.CommandFactoryProvider
import app.groupchannel.OpenChannel
import app.result.EventLogger
import app.db.DatabaseCallback
import channel.cache.CacheClearType
import channel.cache.ChannelDatabase
import com.sendbird.android.auth.stat.StatManager
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.user.User
import events.ConnectedEvent
import events.ReconnectEvent as ConnectingEvent
import events.ErrorEvent as ConnectionLostEvent
import events.DisconnectedEvent
import events.NetworkConnectedEvent as NetworkReceiver
import events.OpenedEvent as ReconnectedEvent
import events.SessionEvent
import contexts.ContextBuffer
import dispatch.CommandHandler
import dispatch.EventDispatcher
import logging.Logger2
import membership.toUser
import message.collection.GroupChannelCollectionHandler as MessageCollection
import params.MessageCollectionCreateParams
import cache.ChannelCache
import app.cache.PreferenceStore
import tasks.runAndWait
import user.UserInfo
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import java.util.concurrent.ExecutionException

class ChatCore(
    appId: String,
    val context: SessionState,
    channelDatabaseProvider: ChannelDatabaseProvider,
    commandFactoryProvider: CommandFactoryProvider,
) : CommandHandler {

    /**
     * Built from the context's init params the first time it is read. Creating collectionManager
     * reads it, and init creates collectionManager, so it exists from construction on. destroy()
     * closes it.
     */
    val localCache: ChannelDatabase by lazy { channelDatabaseProvider.create(context.initParams) }
    val collectionManager: ChannelEventProcessor
        get() = collectionManagerLazy.value
    /**
     * This is declared above the init block so the delegate is already set when registerHandlers()
     * reads collectionManager. If it were moved below init, that read would hit an uninitialized
     * field.
     */
    private val collectionManagerLazy : Lazy<ChannelEventProcessor> = lazy {
            ChannelEventProcessor(
                context,
                context.requestManager,
                localCache,
                authStat
            )
        }

    private val sessionManager: CacheSession
        by lazy { CacheSession(context, collectionManager) }
    private val cacheManager: ContextBuffer
        by lazy { ContextBuffer(context) }

    /**
     * A single thread, so the caching setup and callback for each connect result run one at a
     * time, in the order they were submitted.
     */
    private val dbExecutor = ExecutorFactory.createSingleThreadExecutor("scm-dbt")
    private val ceExecutor = ExecutorFactory.createSingleThreadExecutor("scm-ce")

    init {
        registerHandlers()
        val commandFactory = commandFactoryProvider.create(context)
        context.authManager.addCommandFactory(commandFactory)

    }

    fun addEventHandler(identifier: String, handler: BaseChannelHandler) {
        collectionManager.addHandler(identifier, handler)
    }

    val authStat: StatManager
        get() = context.authManager.statUploader

    val commandRouter: EventDispatcher
        get() = context.authManager.eventDispatcher

    val sessionState: SessionState
        get() = context

    private fun handleDisconnect() {
        Logger2.debug("handleDisconnect")
        stopLocalCachingJobs(CacheClearType.NONE)
    }

     /**
      * The token and user are cleared before the jobs stop, so startLocalCachingJobs() finds no
      * user and does nothing until a new login sets one. Both the database and the memory cache
      * are cleared, and then the static channel and event caches are reset.
      */
     private fun handleLogout() {
        Logger2.debug("handleLogout()")
        context.setSessionToken("")
        context.setUser(null)

        stopLocalCachingJobs(CacheClearType.DB_AND_MEMORY)
        ChannelCache.onLogout()
        EventLogger.onLogout()
    }

    /**
     * Dispatches on the command's runtime type. ConnectingEvent and NetworkReceiver are matched on
     * purpose and do nothing.
     */
    override fun onEvent(command: Command, completionHandler: (() -> Unit)) {
        Logger2.info("onEvent() called with: command = [$command]")
        when (command) {
            is DisconnectedEvent -> handleLogout()
            is ConnectionLostEvent, SessionEvent -> handleDisconnect()
            is ConnectedEvent -> {
                // Only a reconnection refreshes the caches here. A first connection starts caching
                // through the connect() result path.
                if (command is ReconnectedEvent) {
                    context.refreshCache()
                    // The connect id is "Re-" followed by the current nanoTime. It only labels the
                    // log lines of this restart.
                    startLocalCachingJobs(null, "Re-${System.nanoTime()}")
                    OpenChannel.refreshAllCached()
                }
                EventLogger.onConnected()
            }
            is ConnectingEvent -> {
            }
            is NetworkReceiver -> {
            }
        }
        // This runs after every command, including the ones with no handling, so the dispatcher is
        // never left waiting.
        completionHandler.invoke()
    }

    // ==================================================
    // connect
    // ==================================================
    @Synchronized
    fun connect(
        userId: String,
        authToken: String?,
        apiHost: String?,
        profileImageUrl: String?,
        connectId: String,
        connectCallback: ConnectCallback?,
    ) {
        // The first lambda runs handleLogout() for a logout raised during login. The second
        // receives the login result, and either value may be null.
        context.authManager.login(
            userId,
            authToken,
            apiHost,
            profileImageUrl,
            connectId,
            { handleLogout() },
            { userInfo: UserInfo?, exception: SendbirdException? ->
                run {
                    context.refreshCache()
                    setupLocalCachingDataAndNotify(
                        if (userInfo != null) userInfo.toUser() else null,
                        apiHost,
                        exception,
                        connectId,
                        connectCallback,
                    )
                }
            },
        )
    }

    private fun setupLocalCachingDataAndNotify(
        user: User?,
        apiHost: String?,
        exception: SendbirdException?,
        connectId: String,
        handler: ConnectCallback?,
    ) {
        Logger2.info(
            "[$connectId] >> setupLocalCachingDataAndNotify(). useLocalCaching: %s, e: %s",
            context.isUseCaching,
            Log.getStackTraceString(exception),
        )

        // The API host is saved only when login produced a user, so a failed attempt leaves the
        // last good host in place.
        if (user != null && apiHost != null) {
            PreferenceStore.putString("KEY_CURRENT_API_HOST", apiHost)
        }

        // Falls back to notifying directly when the job could not run on the executor
        if (ExecutorUtils.runOrNull(dbExecutor) { runLocalCachingCallback(exception, connectId, handler, user) } == null
            && handler != null
        ) {
            handler.onResult(user, exception)
        }
    }

    /**
     * Returns Unit when a handler was notified and null when there is none. The caller uses this
     * result to decide whether to fall back.
     */
    private fun runLocalCachingCallback(
        exception: SendbirdException?,
        connectId: String,
        handler: ConnectCallback?,
        user: User?,
    ): Unit? {
        startLocalCachingJobs(exception, connectId)
        return if (handler != null) {
            handler.onResult(user, exception)
            Unit
        } else {
            null
        }
    }

    fun startLocalCachingJobs(e: SendbirdException?, connectId: String) {
        Logger2.debug(
            "[" + connectId + "] startLocalCachingJobs(), exception: " + e +
                    ", useLocalCache: " + context.isUseCaching +
                    ", isLoggedOut: " + context.isUserMissing
        )
        Logger2.info("[" + connectId + "] startLocalCachingJobs(), exception: " + Log.getStackTraceString(e))
        // Caching is never started without a user, for example after handleLogout() has cleared
        // it.
        if (context.isUserMissing) {
            return
        }
        collectionManager.startLocalCachingJobs(e, connectId)
    }

    fun stopLocalCachingJobs(clearCache: CacheClearType) {
        Logger2.debug("stopLocalCachingJobs(), clearCache: $clearCache")
        collectionManager.stopLocalCachingJobs(clearCache)
    }

    internal fun createCollection(params: MessageCollectionCreateParams): MessageCollection {
        val collection =  collectionManager.createCollection(params.channel, params) { eventBlock: (EventDispatcher) -> Unit ->
            eventBlock.invoke(commandRouter) }
        // The cast throws ClassCastException if the processor returns any other collection type.
        return collection as MessageCollection
    }

    /**
     * The auth manager stops first, then the caching jobs with the requested clear type, then the
     * processor. The database is closed last, after everything built on it has stopped.
     */
    fun destroy(clearCache: CacheClearType) {
        Logger2.info("SendbirdChatMain destroy called")
        context.authManager.destroy()
        stopLocalCachingJobs(clearCache)
        collectionManager.destroy()
        commandRouter.unregister(this)
        this.localCache.close()
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun runAsync(task : ClearCacheCallback?) {
        // Blocks the caller until the auth manager has run the block. With a null task nothing
        // runs, but the call still waits.
        context.authManager.runAndWait {
            task?.onCleared()
        }
    }

    /**
     * The processor is registered before this object.
     */
    private fun registerHandlers() {
        val eventDispatcher = commandRouter
        eventDispatcher.register(collectionManager)
        eventDispatcher.register(this)
    }

    fun addCacheHandler(context: Context, handler: DatabaseCallback) {
        collectionManager.setupCache(context, handler)
    }


}
