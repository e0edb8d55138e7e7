/*
 * Helpers for URL encoding and query strings, plus the lookup of the WebSocket host from a
 * resource string formatted with the app id.
 */
package app.util

import android.content.Context
import app.cache.PreferenceStore
import com.renletro.dreemhealth.R
import java.net.URLEncoder

object UrlUtils {
    /**
     * Percent-encodes [value] in UTF-8 (a space becomes "%20"); used for path segments and file names.
     */
    fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8").replace("+", "%20")

    /**
     * Like [encode], but null when there is nothing to encode or the value can't be encoded.
     */
    fun urlEncode(value: String?): String? {
        // Unlike encode, this keeps the form encoding, so a space stays "+".
        if (value == null) return null
        return try {
            URLEncoder.encode(value, "UTF-8")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Each element encoded, joined with ","; null when an element can't be encoded.
     */
    fun urlEncodeCollection(values: Collection<String>?): String? {
        if (values == null) return null
        // The return inside map leaves the whole function, so one failing element makes the result
        // null. Commas inside values are encoded, so ["a b", "c,d"] gives "a+b,c%2Cd".
        return values.map { urlEncode(it) ?: return null }.joinToString(",")
    }

    /**
     * Joins already encoded pairs as key=value&key=value, in the map's order.
     */
    fun toQueryString(params: Map<String, String>): String =
        params.entries.joinToString("&") { it.key + "=" + it.value }

    /**
     * The WebSocket host: [wsHost] when given, else the host from the app's settings.
     */
    fun wsHostOf(wsHost: String?, appId: String): String {
        // An empty host counts as no host at all.
        if (!wsHost.isNullOrEmpty()) return wsHost
        // The context comes from PreferenceStore, so it has to be set before this is called.
        return settingsHost(PreferenceStore.context, R.string.chat_ws_host, appId)
    }

    /**
     * The app id fills the resource's format argument, and trailing slashes are trimmed so that
     * callers can append paths.
     */
    internal fun settingsHost(context: Context, resId: Int, appId: String): String =
        context.getString(resId, appId).trimEnd('/')
}
