/*
 * Describes one REST call through overridable properties, so an implementation states only url and
 * what differs from the defaults. Beyond the defaults already listed, a plain call is not queued,
 * has no unique id or user id, counts as loaded, cached and secure, and may be refreshed and
 * synced.
 */
package app.command

import api.client.OkHttpType
import com.sendbird.android.user.User

/**
 * Shared contract of the chat REST requests. Every member but [url] has a default: no user
 * needed, the session key sent, the default client, no dedup key.
 */
interface ApiRequest {

    val url: String

    val isCurrentUserRequired: Boolean get() = false

    val currentUser: User? get() = null

    /**
     * The request's own headers; empty by default rather than null.
     */
    val customHeader: Map<String, String?> get() = emptyMap()

    val okHttpType: OkHttpType get() = OkHttpType.DEFAULT

    val isSessionKeyRequired: Boolean get() = true

    /**
     * Requests with the same key within the dedup interval share one call; null never dedups.
     */
    val dedupKey: String? get() = null

    val skipApiDedup: Boolean get() = false

    /**
     * Sent as unique_id; the socket command echoing it is not delivered a second time.
     */
    val uniqueId: String? get() = null

    val userId: String? get() = null

    val isLoaded: Boolean get() = true

    val isCached: Boolean get() = true

    val isSecure: Boolean get() = true

    /**
     * ChannelListRequest turns this off for its back-sync client.
     */
    fun canSync(): Boolean = true

    /**
     * Whether sending waits for the API queue to be resumed (see the connection manager).
     */
    val isQueued: Boolean get() = false

    /**
     * Whether a failure with a session-refresh error code refreshes the session key and sends
     * the request again.
     */
    val isRefreshable: Boolean get() = true
}
