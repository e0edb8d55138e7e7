package app.chat

import app.command.ApiRequest2
import app.endpoint.ApiEndpoint
import app.util.UrlUtils

class GroupChannelParams(private val channelUrl: String,
                         private val distinct: Boolean,
                         private val showLatestMessage: Boolean,
                         private val enabled: Boolean) : ApiRequest2 {



    /**
     * The channel URL is encoded before it is put into the format string, and the template
     * depends on distinct.
     */
    override val url: String = java.lang.String.format(ApiEndpoint.GROUPCHANNELS_CHANNELURL.url(distinct), UrlUtils.urlEncode(channelUrl))

    override val isCurrentUserRequired: Boolean = false
    /**
     * isQueued is always the inverse of distinct: only the public (non-sdk) path waits for the API queue.
     */
    override val isQueued: Boolean = distinct.not()

    override fun getParams(): Map<String, String> =
        mapOf(
        Pair("member", true.toString()),
        Pair("show_conversation", true.toString()),
        Pair("show_read_receipt", true.toString()),
        Pair("show_delivery_receipt", true.toString()),
        Pair("show_latest_message", showLatestMessage.toString()) )

    override val skipApiDedup: Boolean get() = this.enabled
    /**
     * The key joins class name, channel URL and showLatestMessage, so two instances differing only
     * in distinct or enabled produce the same key.
     */
    override val dedupKey: String get() =  "${this::class.java.simpleName}_${this.channelUrl}_${this.showLatestMessage}"


}
