package app.command

import app.util.UrlUtils

/**
 * Builds the request URL from [url] and the URL-encoded params and list params.
 * A key in the list params replaces the same key from params; entries that
 * cannot be encoded are skipped.
 * Returns [url] alone when no parameter is left.
 */
fun ApiRequest2.buildUrl(): String {
    // A HashMap does not keep insertion order, so the order of query parameters is not fixed.
    val params: MutableMap<String, String> = HashMap()
    val requestParams = this.getParams()
    if (requestParams != null) {
        for ((key, value) in requestParams) {
            val encodedKey = UrlUtils.urlEncode(key) ?: continue
            val encodedValue = UrlUtils.urlEncode(value) ?: continue
            params[encodedKey] = encodedValue
        }
    }
    // List params run after params, so a list key overwrites a plain key that encodes to the same
    // string.
    for ((key, value) in filters) {
        val encodedKey = UrlUtils.urlEncode(key) ?: continue
        val encodedValue = UrlUtils.urlEncodeCollection((value as? Collection<*>)?.map { it.toString() }) ?: continue
        params[encodedKey] = encodedValue
    }
    return if (params.isNotEmpty()) {
        "$url?${UrlUtils.toQueryString(params)}"
    } else {
        url
    }
}
