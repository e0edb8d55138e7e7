/*
 * Holds one app's settings and the mutable connection, session and user state that AuthMain and
 * the helpers it builds (session, push and statistics managers) share through this single
 * instance. Most fields are plain read-write properties with no locking, and a few flags are
 * exposed only through read-only getters.
 */
package app.auth2

import android.content.Context
import android.os.Build
import app.net.config.CompressionType
import app.net.config.NetworkClient
import app.sdk.params.SdkQueryBuilder
import connection.state.CacheStore
import handler.ConnectionHandler
import listeners.ListenerRegistry
import listeners.ModuleType
import app.sdk.MainSdkInfo
import user.UserInfo
import java.util.concurrent.ConcurrentHashMap

class AuthContext(
    val applicationContext: Context,
    val appId: String,
    var appVersion: String?,
    private val useLocalCache: Boolean,
    private val useDnsFallback: Boolean,
    private val networkReceiver: NetworkStateMonitor,
    isForeground: Boolean,
    mainSdkInfo: MainSdkInfo,
    val connectionHandlerBroadcaster: ListenerRegistry<ConnectionHandler>
) {
    /**
     * Assigned in AuthMain's init block; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var requestQueue: NetworkClient
    var connectionInfo: AuthToken? = null
    var sessionToken: String? = null
        private set
    val isUseLocalCache: Boolean
        get() = useLocalCache
    val isUseDnsFallback: Boolean
        get() = useDnsFallback
    val isCacheEnabled: Boolean
        get() = ready
    val isSessionActive: Boolean
        get() = sessionActive
    val isUserInfoMissing: Boolean
        get() = userInfo == null
    val isReconnectAllowed: Boolean
        get() = reconnectAllowed
    var isForeground: Boolean = isForeground
    private val sdkVersion = "1.0.6"
    val osVersion = Build.VERSION.SDK_INT.toString()
    internal val statsProvider = SdkQueryBuilder(mainSdkInfo)
    val statsIdentifier: String
        get() = statsProvider.mainSdkInfo.identifier
    /**
     * Created on first access. Because it is a ConcurrentHashMap, iteration order is not insertion
     * order, and entries added while buildUserAgent iterates do not throw.
     */
    val userAgentMap: MutableMap<ModuleType, String> by lazy { ConcurrentHashMap() }
    var userAgentSuffix = ""
    /**
     * Defaults to Long.MAX_VALUE until something assigns a shorter timeout; AuthMain exposes it as
     * sessionTimeout.
     */
    var timeoutMs: Long = Long.MAX_VALUE
    var userInfo: UserInfo? = null
    var cacheStore = CacheStore()
    val compressionType = CompressionType.GZIP

    private var sessionActive = false
    private var ready: Boolean = false
    private var reconnectAllowed = true
    val dataStore = DataStore()
    var isLoggedIn: Boolean = false

    /**
     * Treats a null lastConnected as not connected.
     */
    fun isNetworkConnected(): Boolean {
        return networkReceiver.lastConnected ?: false
    }

    /**
     * Builds "Android/", then the Core segment for sdkVersion, then "/" plus one segment per
     * userAgentMap entry. For example, with two registered modules the result has the form
     * Android/core/first/second.
     */
    fun buildUserAgent(): String {
        val userAgentBuilder = StringBuilder()
        userAgentBuilder.append("Android").append("/")
        userAgentBuilder.append(ModuleType.Core.getValue(sdkVersion))
        for ((key, value) in userAgentMap) {
            userAgentBuilder.append("/")
            userAgentBuilder.append(key.getValue(value))
        }
        return userAgentBuilder.toString()
    }

    fun setNetworkEnabled(enabled: Boolean) {
        networkReceiver.setConnected(enabled)
    }
}
