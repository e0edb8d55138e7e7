package params

import android.content.Context
import app.cache.LocalCacheConfig
import logging.LogLevel2
import app.di.ClientModule
import app.sdk.MainSdkInfo

/** The parameters used to initialize the local caching and SDK. */
data class InitParams @JvmOverloads constructor(
    val appId: String,
    val context: Context,
    val useCaching: Boolean,
    var logLevel: LogLevel2 = LogLevel2.WARN,
    var isForeground: Boolean = false,
    var appVersion: String? = null,
    var localCacheConfig: LocalCacheConfig = LocalCacheConfig(),
    val useDnsFallback: Boolean = false,
) {
    /**
     * Not a constructor parameter, so it is left out of the generated equals, hashCode, copy and
     * toString; updateFrom carries it over by hand.
     */
    var userAgent: String? = null

    /**
     * The chat API host to use instead of the one built from the app id; null keeps that default.
     * Like userAgent it is not a constructor parameter, so init carries it over by hand.
     */
    var apiHost: String? = null

    internal var sdkConfig: ClientModule = ClientModule()
        set

    /**
     * Internal use only
     */
    internal fun toSdkContext(
        mainSdkInfo: MainSdkInfo,
    ) = app.auth2.InitParams(
        context = context,
        appId = appId,
        appVersion = appVersion,
        useLocalCache = useCaching,
        useDnsFallback = useDnsFallback,
        mainSdkInfo = mainSdkInfo,
        provider = sdkConfig.connectionManager
    )

    /**
     * Internal use only
     */
    internal fun updateFrom(
        initParams: InitParams,
    ) {
        // appId, context, useCaching and useDnsFallback are vals and keep their current values;
        // only the mutable settings are taken from the given params.
        this.logLevel = initParams.logLevel
        this.isForeground = initParams.isForeground
        this.appVersion = initParams.appVersion
        // Takes a copy so later edits to the source params' cache config do not reach this
        // instance.
        this.localCacheConfig = initParams.localCacheConfig.copy()
        this.sdkConfig = initParams.sdkConfig
        this.userAgent = initParams.userAgent
        this.apiHost = initParams.apiHost
    }
}
