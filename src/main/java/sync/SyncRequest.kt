/*
 * Fixes every setting of one warm-up call to the root path, sent on whichever client okHttpType
 * names.
 */
package sync

import api.client.OkHttpType
import app.command.ApiRequest

/**
 * Sent once after a login through the HTTP client of [okHttpType], so that client's connection
 * (and its TLS handshake) is ready before the first real request. Any answer will do; the result
 * is not read, and a failure neither refreshes the session nor is retried.
 */
internal class SyncRequest(override val okHttpType: OkHttpType) : ApiRequest {
    override val url: String = "/v3/"

    /**
     * No session key is required, so the call does not depend on a session being held.
     */
    override val isSessionKeyRequired: Boolean get() = false

    override val skipApiDedup: Boolean get() = true

    override val isRefreshable: Boolean get() = false
}
