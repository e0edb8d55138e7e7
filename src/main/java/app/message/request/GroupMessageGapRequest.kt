/*
 * Builds the query for the group channel message-gap endpoint by combining list settings from
 * MessageListParams with the cached ranges in GapCheckParams. The channel URL from the gap params
 * fills the endpoint template. getParams produces flat string parameters, while filters carries
 * the list-valued sender and custom-type criteria separately.
 */
package app.message.request

import app.command.ApiRequest2
import app.endpoint.ApiEndpoint
import app.groupchannel.ChannelType
import message.addFilterParams
import app.util.ParamUtils
import params.GapCheckParams
import params.MessageListParams

internal class GroupMessageGapRequest(
    private val messageListParams: MessageListParams,
    private val hugeGapParams: GapCheckParams,
    private val continuous: Boolean,
    override val userId: String?
) : ApiRequest2 {
    override val url = ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES_GAP.publicUrl()
        .format(hugeGapParams.channelUrl)

    override fun getParams(): Map<String, String> {
        // LinkedHashMap keeps the parameters in the order they are put.
        val params = LinkedHashMap<String, String>()
        params.addFilterParams(messageListParams.messagePayloadFilter)
        params["include_poll_details"] = "true"

        params["message_type"] = messageListParams.messageType.value
        params["reverse"] = messageListParams.isReverse.toString()
        // For open channels the flag is sent whether it is true or false; other channel types
        // never get it.
        if (hugeGapParams.channelType == ChannelType.OPEN) {
            params["show_subchannel_messages_only"] =
                messageListParams.showSubchannelMessagesOnly.toString()
        }

        // The wildcard "*" is added only when customTypes is null or empty; real custom types
        // travel in filters instead.
        ParamUtils.putIf(params, "custom_types", "*") {
            messageListParams.customTypes.isNullOrEmpty()
        }

        params["include_reply_type"] = messageListParams.replyType.value

        // Each side of the gap is described by a timestamp range plus the number of messages
        // cached locally within that range.
        params["prev_start_ts"] = hugeGapParams.prevStartTs.toString()
        params["prev_end_ts"] = hugeGapParams.prevEndTs.toString()
        params["prev_cache_count"] = hugeGapParams.prevCount.toString()
        params["next_start_ts"] = hugeGapParams.nextStartTs.toString()
        params["next_end_ts"] = hugeGapParams.nextEndTs.toString()
        params["next_cache_count"] = hugeGapParams.nextCount.toString()

        ParamUtils.putIf(params, "checking_continuous_messages", continuous.toString()) {
            continuous
        }

        return params
    }

    override val filters: Map<String, Any>
        get() {
            val filters = LinkedHashMap<String, Any>()

            // Each list is added only when it is non-null and non-empty, so an empty map means no
            // sender or custom-type restriction is sent.
            messageListParams.senderUserIds?.takeIf { it.isNotEmpty() }
                ?.let { ParamUtils.putIf(filters, "sender_user_id", it) { it.isNotEmpty() } }
            messageListParams.customTypes?.takeIf { it.isNotEmpty() }
                ?.let { ParamUtils.putIf(filters, "custom_types", it) { it.isNotEmpty() } }

            return filters
        }
}
