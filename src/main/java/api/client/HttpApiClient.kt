/*
 * Sends API requests over OkHttp, choosing one of three lazily built clients by the request's
 * okHttpType and delegating the actual call to a RequestExecutor. Each client is derived from one
 * base client that carries the injected DNS resolver and a proxy selector that defers to the
 * system default. Each send rejects requests that need a current user but have none, then
 * dispatches on the request's class to the matching executor method. For Ackable requests, the
 * executor is kept in activeCalls while the call runs. The base URL starts from a stored host when
 * one exists, and cancelAll and evictAllConnections act on every client.
 */
package api.client

import okhttp3.Dns
import okhttp3.OkHttpClient
import app.cache.PreferenceStore
import com.google.gson.JsonElement
import com.sendbird.android.auth.stat.StatManager
import com.sendbird.android.exception.SendbirdConnectionRequiredException
import app.auth2.AuthContext
import logging.LogCategory
import logging.Logger2
import app.command.ApiRequest
import app.command.ApiRequest2
import app.command.Ackable
import app.command.Request
import app.command.Response
import app.command.buildUrl
import w6.RequestExecutor
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

internal class HttpApiClient(
    private val context: AuthContext,
    override var baseUrl: String,
    private val statCollectorManager: StatManager,
    private val dns: Dns,
) : ApiClient {
    private val dnsClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(dns)
            .proxySelector(object : ProxySelector() {
                override fun connectFailed(uri: URI?, address: SocketAddress?, e: IOException?) {
                    ProxySelector.getDefault()?.connectFailed(uri, address, e)
                }

                // The system selector may be missing or may throw; both cases fall back to a
                // direct connection rather than failing the call.
                override fun select(uri: URI?): List<Proxy> {
                    return try {
                        ProxySelector.getDefault()?.select(uri) ?: mutableListOf(Proxy.NO_PROXY)
                    } catch (e: Exception) {
                        mutableListOf(Proxy.NO_PROXY)
                    }
                }
            })
            .build()
    }

    private val longTimeoutClient: OkHttpClient by lazy {
        // Clients derived through newBuilder share the base client's connection pool and
        // dispatcher; this one raises read and write timeouts to 60 seconds.
        dnsClient.newBuilder()
            .writeTimeout(60000L, TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS)
            .build()
    }

    private val backSyncClient: OkHttpClient by lazy {
        dnsClient.newBuilder().build()
    }

    /**
     * Keys are the okHttpType string values; a type not listed here falls back to dnsClient in
     * send2.
     */
    private val clientsByType: Map<String, OkHttpClient> by lazy {
        mapOf(
            OkHttpType.DEFAULT.value to dnsClient,
            OkHttpType.LONG.value to longTimeoutClient,
            OkHttpType.BACK_SYNC.value to backSyncClient,
        )
    }

    private val activeCalls by lazy {
        ConcurrentHashMap<String, RequestExecutor>()
    }

    init {
        // A host saved under KEY_CURRENT_API_HOST overrides the constructor's baseUrl; the
        // constructor value is kept only when nothing is stored.
        baseUrl = PreferenceStore.getString("KEY_CURRENT_API_HOST") ?: baseUrl
    }

    private fun describeRequest(request: ApiRequest): String {
        return "${request.javaClass.simpleName}={" +
            "url=${request.url}, " +
            "isCurrentUserRequired=${request.isCurrentUserRequired}, " +
            "currentUser=${request.currentUser}, " +
            "customHeader=${request.customHeader}, " +
            "okHttpType=${request.okHttpType}, " +
            "isSessionKeyRequired=${request.isSessionKeyRequired}"
    }

    private fun evictClients() {
        clientsByType.values.forEach { client ->
            client.connectionPool.evictAll()
        }
    }

    override fun evictAllConnections() {
        Logger2.trace("Evict all connections.")
        runCatching {
            // Eviction runs on a new thread, and a failure to start that thread is swallowed.
            Thread(::evictClients).start()
        }
    }

    override fun send2(apiRequest: ApiRequest, sessionKey: String?): JsonElement {
        Logger2.log(LogCategory.API, "send(request: ${describeRequest(apiRequest)})")
        // Only the presence of the session key is logged, never its value.
        Logger2.log(LogCategory.API, "hasSessionKey: ${sessionKey != null}")

        // This check runs before any client or executor is built, so a request missing its user
        // never reaches the network.
        if (apiRequest.isCurrentUserRequired && apiRequest.currentUser == null) {
            throw SendbirdConnectionRequiredException("currentUser is not set when trying to send a request. (${apiRequest.url})").also {
                Logger2.error(it.message)
            }
        }

        val okhttpClient = clientsByType[apiRequest.okHttpType.value] ?: dnsClient
        val requestExecutor = RequestExecutor(
            apiRequest,
            context,
            okhttpClient,
            baseUrl,
            apiRequest.customHeader,
            apiRequest.isSessionKeyRequired,
            sessionKey,
            statCollectorManager,
        )

        // Branch order decides the executor method when a request matches more than one type:
        // ApiRequest2 is tried first, then Response, then Request.
        return when (apiRequest) {
            is ApiRequest2 -> requestExecutor.execute(apiRequest.buildUrl())
            is Response -> requestExecutor.executeWithBody(apiRequest.url, apiRequest.getPayload())
            is Request -> {
                // Only Ackable requests with a non-null ack id are registered, keyed by that id,
                // for the duration of executePlain.
                val key = (apiRequest as? Ackable)?.getAckId()

                if (key != null) {
                    activeCalls[key] = requestExecutor
                }

                requestExecutor.executePlain(apiRequest.url, apiRequest.getPayload()).also {
                    if (key != null) {
                        activeCalls.remove(key)
                    }
                }
            }
            // A request with neither params nor a payload is a plain GET of its url.
            else -> requestExecutor.execute(apiRequest.url)
        }
    }

    override fun cancelAll() {
        Logger2.trace("Cancel all API calls.")
        // This cancels queued and running calls on each client's dispatcher; entries in
        // activeCalls are left as they are.
        clientsByType.values.forEach { client ->
            client.dispatcher.cancelAll()
        }
    }
}
