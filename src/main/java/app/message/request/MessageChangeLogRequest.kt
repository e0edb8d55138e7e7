/*
 * Builds the query for the message change logs of an open or group channel. isOpen picks the
 * endpoint, and the channel URL is URL-encoded into it. The starting point is either a token or a
 * timestamp, and the reply-type, payload-filter and poll-detail options are always appended.
 */
package app.message.request

import api.client.OkHttpType
import app.command.ApiRequest2
import app.endpoint.ApiEndpoint
import app.message.ReplyType
import message.MessagePayloadFilter
import message.addFilterParams
import app.util.ParamUtils
import app.util.SendResult
import app.util.UrlUtils

internal class MessageChangeLogRequest(
    isOpen: Boolean,
    channelUrl: String,
    private val tokenOrTimestamp: SendResult<String, Long>,
    private val messagePayloadFilter: MessagePayloadFilter,
    private val replyType: ReplyType,
    override val okHttpType: OkHttpType
) : ApiRequest2 {
    override val url = if (isOpen) {
        ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES_CHANGELOGS
    } else {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES_CHANGELOGS
    }.publicUrl().format(UrlUtils.encode(channelUrl))

    private var _isLoaded: Boolean = false

    /**
     * Requests made with BACK_SYNC report that they cannot sync.
     */
    override fun canSync(): Boolean {
        return okHttpType != OkHttpType.BACK_SYNC
    }

    override val isLoaded: Boolean
        get() = _isLoaded

    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        // A StringSyncToken sends token and a FailureResult sends change_ts. Any other SendResult
        // adds neither, so only the fixed options below are sent.
        when (tokenOrTimestamp) {
            is SendResult.StringSyncToken -> {
                ParamUtils.putIfNotNull(params, "token", tokenOrTimestamp.value)
            }
            is SendResult.FailureResult -> {
                params["change_ts"] = tokenOrTimestamp.value.toLong().toString()
            }
            else -> {
            }
        }
        params["include_reply_type"] = replyType.value
        params.addFilterParams(messagePayloadFilter)
        params["include_poll_details"] = "true"

        return params
    }
}
