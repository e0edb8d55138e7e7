/*
 * An OkHttp Dns that asks the system resolver first and turns to the fallback only after an
 * UnknownHostException. It writes to state which of four outcomes the latest lookup had. With
 * useFallback false, a failure is rethrown at once.
 */
package app.net.config

import logging.Logger2
import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Resolves host names for the chat clients. With [useFallback] a failed lookup is tried once more
 * through [fallback] before the failure is reported. [state] tells how the last lookup went.
 */
class NetworkReceiver(
    private val useFallback: Boolean,
    private val fallback: Dns = Dns { hostname -> InetAddress.getAllByName(hostname).toList() }
) : Dns {
    @Volatile
    var state: DnsFallbackState = DnsFallbackState.NEVER_TRIED
        private set

    override fun lookup(hostname: String): List<InetAddress> {
        // On success the return leaves lookup straight away, so error only ever holds the caught
        // exception. Other exception types propagate without touching state.
        val error = try {
            return Dns.SYSTEM.lookup(hostname).also { state = DnsFallbackState.SUCCEEDED_WITH_DEFAULT_DNS }
        } catch (e: UnknownHostException) {
            e
        }
        if (!useFallback) {
            state = DnsFallbackState.FAILED_AFTER_DEFAULT_DNS
            throw error
        }
        Logger2.debug("lookup($hostname) failed, trying the fallback resolver")
        return try {
            fallback.lookup(hostname).also { state = DnsFallbackState.SUCCEEDED_WITH_FALLBACK_DNS }
        } catch (e: UnknownHostException) {
            state = DnsFallbackState.FAILED_AFTER_FALLBACK_DNS
            throw e
        }
    }
}
