package app.session2

import android.content.Context
import app.auth2.AuthMain
import app.chat2.ReplyInfo
import app.net.config.NetworkClient
import com.sendbird.android.user.User
import handler.ConnectionHandler
import java.util.concurrent.atomic.AtomicBoolean
import listeners.ListenerRegistry
import logging.Logger2
import membership.toUser
import params.InitParams

/**
 * Holds per-session state on top of an AuthMain; most properties read through to authManager or
 * initParams on every access rather than caching values here.
 */
class SessionState internal constructor(
    val initParams: InitParams,
    val authManager: AuthMain,
) {
    private var user: User? = null
    var retryCount: Int? = null
        private set

    val appId: String get() = initParams.appId
    private val cachingEnabled = AtomicBoolean(initParams.useCaching)
    internal var cache: ReplyInfo? = authManager.connectionInfo?.let { ReplyInfo(it) }

    val context: Context get() = initParams.context
    internal val callbacks = ThreadDispatcher()

    internal val requestManager: NetworkClient get() = authManager.requestQueue
    internal val requestQueue: NetworkClient get() = requestManager
    internal val networkConfig get() = authManager.statsProvider

    internal val dataSource get() = authManager.cacheStore
    internal val store: ListenerRegistry<ConnectionHandler>? get() = authManager.broadcaster

    val currentUser: User?
        get() {
            val userData = authManager.userInfo ?: return null

            // Reuses the same User object across reads, refreshing it in place from the latest
            // userInfo, so callers holding an earlier instance see updates; a new User is built
            // only the first time.
            user = user?.also { it.update(userInfo = userData) } ?: userData.toUser()

            return user
        }

    val currentUserId: String?
        get() = authManager.userInfo?.userId
    val sessionKey: String?
        get() = authManager.customUserAgent

    /**
     * Expiry is only reported while caching is off; with caching on this is always false even if
     * the cache says it expired.
     */
    val isExpired: Boolean
        get() = !isUseCaching && cache?.isExpired() == true
    val isActive: Boolean
        get() = isUseCaching && initParams.localCacheConfig.isEnabled

    /**
     * With no cache this falls back to 30, and cacheExpiresAt falls back to Long.MAX_VALUE so a
     * missing cache never looks expired by time.
     */
    val cacheTtl: Int
        get() = cache?.ttl ?: 30
    val cacheExpiresAt: Long
        get() = cache?.expiresAt ?: Long.MAX_VALUE
    val isStale: Boolean
        get() = !isUseCaching && cache?.isStale() == true
    val timestamp: Long
        get() = authManager.sessionTimeout
    val isLocalCachingEnabled: Boolean
        get() = initParams.useDnsFallback
    val isUseCaching: Boolean
        get() = cachingEnabled.get()
    val isConnected: Boolean
        get() = authManager.isForeground
    val isUserMissing: Boolean
        get() = currentUser == null
    val isPending: Boolean
        get() = authManager.isNetworkConnected

    /** The app settings of the login reply; null before the first connect. */
    internal fun appInfo(): ReplyInfo? = cache

    /** The user the session's own requests are made for. */
    internal fun authInfo(): User? = currentUser

    /** Whether the local cache may be loaded and synced: caching is on and the cache database is enabled. */
    fun isLocalCacheReady(): Boolean = isActive

    /**
     * Whether the current user's channels keep the LEFT member state after leaving (or being
     * banned); without caching there is no cached channel to keep it in, so the state is NONE.
     */
    fun tracksLeftMemberState(): Boolean = isUseCaching

    /** Whether a channel the current user left stays in the local cache (only with the cache database on). */
    fun keepsLeftChannelsInCache(): Boolean = isActive

    /**
     * The auth manager is updated first and the local user second, so the next currentUser read
     * updates this same instance instead of rebuilding it.
     */
    fun setUser(value: User?) {
        authManager.setUserInfo(value?.toUserInfo())
        user = value
    }

    fun setSessionToken(value: String) {
        authManager.setCustomUserAgent(value)
    }
    fun setSessionFlag(value: Boolean) {
        authManager.setNetworkEnabled(value)
    }

    /**
     * Returns true only if the flag actually changed; setting the value it already holds returns
     * false.
     */
    fun switchCaching(value: Boolean): Boolean {
        return cachingEnabled.compareAndSet(!value, value)
    }

    fun reinitialize(initParams: InitParams) {
        // The caching flag is switched before the params are copied, so both reflect the new
        // useCaching value once this returns.
        switchCaching(initParams.useCaching)
        this.initParams.updateFrom(initParams)
    }

    fun refreshCache() {
        // When authManager has no connection info the existing cache is left untouched rather than
        // cleared.
        val newCache = authManager.connectionInfo ?: return
        if (cache == null) {
            cache = ReplyInfo(newCache)
        } else {
            cache?.update(newCache)
        }
    }

    fun isSameConfig(initParams: InitParams): Boolean {
        // The DNS fallback and caching values are compared against the live values here, so a
        // switchCaching call after init counts toward the comparison.
        val isSameConfig = initParams.appId == this.initParams.appId
                && initParams.localCacheConfig == this.initParams.localCacheConfig
                && initParams.sdkConfig == this.initParams.sdkConfig
                && initParams.useDnsFallback == isLocalCachingEnabled
                && initParams.userAgent == this.initParams.userAgent
                && initParams.useCaching == cachingEnabled.get()

        if (isSameConfig) {
            Logger2.log("Same appId(${this.initParams.appId}) & useCaching value(${this.initParams.useCaching}) & localCacheConfig(${this.initParams.localCacheConfig}).")
        }
        return isSameConfig
    }
}
