/*
 * Builds the ordered header map for one chat REST call: fixed defaults first, then the optional
 * session key, then the caller's headers laid over them.
 */
package w6

/**
 * The headers every chat REST call carries. The request's own headers come last and win; the
 * session key is sent only when the request needs one and one is known.
 */
internal object RequestHeaders {
    fun build(
        userAgent: String,
        sdkUserAgent: String,
        customHeader: Map<String, String?>?,
        isSessionKeyRequired: Boolean,
        sessionKey: String?,
        sentAt: Long,
    ): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        headers["Accept"] = "application/json"
        headers["SB-User-Agent"] = userAgent
        headers["SB-SDK-User-Agent"] = sdkUserAgent
        headers["Request-Sent-Timestamp"] = sentAt.toString()
        if (isSessionKeyRequired && !sessionKey.isNullOrEmpty()) {
            headers["Session-Key"] = sessionKey
        }
        // Null values are skipped, so a null entry keeps the default rather than removing it. A
        // replaced key keeps its first position, because a LinkedHashMap keeps insertion order
        // when a key is overwritten.
        customHeader?.forEach { (key, value) -> if (value != null) headers[key] = value }
        return headers
    }
}
