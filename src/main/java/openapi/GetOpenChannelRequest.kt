/*
 * Describes one open-channel fetch for the API layer: its URL, whether it goes through the queue,
 * and the key that decides when running fetches are shared.
 */
package openapi

import app.command.ApiRequest2
import app.endpoint.ApiEndpoint
import app.util.UrlUtils

/**
 * Fetches one open channel by URL. [internal] picks the sdk path, which does not wait for the API
 * queue; [doesNotDispatchEvents] sends the fetch on its own instead of sharing a running one.
 */
class GetOpenChannelRequest(
    private val channelUrl: String,
    private val internal: Boolean,
    private val doesNotDispatchEvents: Boolean
) : ApiRequest2 {
    override val url: String =
        String.format(ApiEndpoint.OPENCHANNELS_CHANNELURL.url(internal), UrlUtils.urlEncode(channelUrl))

    override val isQueued: Boolean = !internal

    override val skipApiDedup: Boolean get() = doesNotDispatchEvents

    /**
     * Requests for the same channel URL share a key whatever internal says, e.g.
     * "GetOpenChannelRequest_abc" for "abc".
     */
    override val dedupKey: String get() = "${this::class.java.simpleName}_$channelUrl"
}
