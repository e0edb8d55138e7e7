package chat.channel

import api.ApiEndpoint
import app.command.ApiRequest2
import util.UrlUtils

/**
 * Fetches one group channel by URL; the cache key depends only on the URL, so distinct and
 * superChannel settings share one cache entry.
 */
public class GroupChannelParams(
    private val channelUrl: String,
    private val distinct: Boolean,
    private val superChannel: Boolean
) : ApiRequest2 {
    public override val url: String =
        String.format(ApiEndpoint.GROUPCHANNELS_CHANNELURL.url(distinct), UrlUtils.urlEncode(this.channelUrl))
    /**
     * A distinct channel is always reported as non-public, and a non-distinct one as public.
     */
    public override val isPublic: Boolean = !this.distinct
    public override val isSuperChannel: Boolean = this.superChannel
    public override val isFlagged: Boolean = false

    public override val params: Map<String, String>
        get() {
            // Insertion order is kept, so the query parameters appear in the order written.
            val builder: LinkedHashMap<String, String> = LinkedHashMap<String, String>()
            builder.put("member", "true")
            builder.put("show_read_receipt", "true")
            builder.put("show_delivery_receipt", "true")
            builder.put("is_feed_channel", "true")
            return builder as Map<String, String>
        }

    public override val cacheKey: String
        get() = GroupChannelParams::class.java.getSimpleName() + "_" + this.channelUrl

}
