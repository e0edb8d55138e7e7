/*
 * Describes the API request that fetches one group channel by URL. It builds the endpoint path,
 * sets the queueing and dedup flags from its constructor arguments, and supplies fixed query
 * parameters.
 */
package chat.channel

import app.endpoint.ApiEndpoint
import app.command.ApiRequest2
import app.util.UrlUtils

public class GroupChannelParams(
    private val channelUrl: String,
    private val distinct: Boolean,
    private val superChannel: Boolean
) : ApiRequest2 {
    /**
     * The endpoint template depends on distinct, and the channel URL is URL-encoded before it is
     * put into that template.
     */
    public override val url: String =
        String.format(ApiEndpoint.GROUPCHANNELS_CHANNELURL.url(distinct), UrlUtils.urlEncode(this.channelUrl))
    /**
     * Only the public (non-distinct, non-sdk) path waits for the API queue.
     */
    public override val isQueued: Boolean = !this.distinct
    public override val skipApiDedup: Boolean = this.superChannel
    public override val isCurrentUserRequired: Boolean = false

    /**
     * Builds a new map on each call, with all four flags set to "true" in insertion order.
     */
    public override fun getParams(): Map<String, String> {
            val builder: LinkedHashMap<String, String> = LinkedHashMap<String, String>()
            builder.put("member", "true")
            builder.put("show_read_receipt", "true")
            builder.put("show_delivery_receipt", "true")
            builder.put("is_feed_channel", "true")
            return builder as Map<String, String>
        }

    /**
     * The key uses only the raw channel URL, so "abc" gives "GroupChannelParams_abc" whatever the
     * distinct and superChannel flags are.
     */
    public override val dedupKey: String
        get() = GroupChannelParams::class.java.getSimpleName() + "_" + this.channelUrl

}
