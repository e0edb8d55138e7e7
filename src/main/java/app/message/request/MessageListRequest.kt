/*
 * Builds the query that loads a page of messages around a message id or timestamp in an open or
 * group channel, optionally inside a thread. getParams turns the anchor, page sizes and list
 * options into string parameters, while filters returns the custom types and sender IDs as lists.
 * okHttpType decides whether the request may sync, and cached is exposed through isCached.
 */
package app.message.request

import api.client.OkHttpType
import app.command.ApiRequest2
import app.endpoint.ApiEndpoint
import app.collections.CollectionUtils2
import app.groupchannel.MessageType
import app.util.ParamUtils
import app.util.SendResult
import app.util.UrlUtils
import message.addFilterParams
import params.BaseMessageListParams
import params.MessageListParams

/** 메시지 조회를 시작하는 request
 * @param isOpen openChannel 여부
 * @param channelUrl 채널 url
 * @param parentMessageId 0보다 큰 경우 parent_message_id 로 전달한다.
 * @param idOrTimestamp 클라이언트가 기준으로 삼고 가져올 메시지의 message_id(long) 혹은 message_ts(timestamp)
 * @param messageListParams 조회에 필요한 파라미터 클래스
 * @param source sdk_source 파라미터
 * @param cached isCached 값
 * @param continuous true 인 경우 checking_continuous_messages 를 전달한다.
 * @param hasNext true 인 경우 checking_has_next 를 전달한다.
 * @param okHttpType BACK_SYNC 인 경우 sync 하지 않는다.
 * */
class MessageListRequest(
    private val isOpen: Boolean,
    channelUrl: String,
    private val parentMessageId: Long,
    private val idOrTimestamp: SendResult<Long, Long>,
    private val messageListParams: BaseMessageListParams,
    private val source: MessageSource,
    private val cached: Boolean = true,
    private val continuous: Boolean = false,
    private val hasNext: Boolean = false,
    override val okHttpType: OkHttpType = OkHttpType.DEFAULT
) : ApiRequest2 {
    override val url = if (isOpen) {
        ApiEndpoint.OPENCHANNELS_CHANNELURL_MESSAGES
    } else {
        ApiEndpoint.GROUPCHANNELS_CHANNELURL_MESSAGES
    }.publicUrl().format(UrlUtils.encode(channelUrl))

    private var _isLoaded: Boolean = false

    override fun canSync(): Boolean {
        return okHttpType != OkHttpType.BACK_SYNC
    }

    override val isCached: Boolean
        get() = cached
    override val isLoaded: Boolean
        get() = _isLoaded

    override fun getParams(): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        params["is_sdk"] = true.toString()

        // Zero or negative values leave out parent_message_id, so the query is not tied to a
        // parent message.
        if (parentMessageId > 0) {
            params["parent_message_id"] = parentMessageId.toString()
        }

        // A StringSyncToken anchors the page by message_id and a FailureResult anchors it by
        // message_ts. Any other subtype sends no anchor at all.
        when (idOrTimestamp) {
            is SendResult.StringSyncToken -> {
                params["message_id"] = idOrTimestamp.value.toLong().toString()
            }
            is SendResult.FailureResult -> {
                params["message_ts"] = idOrTimestamp.value.toLong().toString()
            }
            else -> {
            }
        }

        params["prev_limit"] = messageListParams.previousResultSize.toString()
        params["next_limit"] = messageListParams.nextResultSize.toString()
        params["reverse"] = messageListParams.isReverse.toString()
        // include is true when inclusive was requested or when both directions are asked for. For
        // example, prev 20 and next 20 without inclusive give "true", while prev 20 and next 0
        // give "false".
        params["include"] = (
            messageListParams.isInclusive ||
                (
                    messageListParams.previousResultSize > 0 &&
                        messageListParams.nextResultSize > 0
                    )
            ).toString()
        // takeIf yields null for MessageType.ALL, and that null is what putIfNotNull receives, so
        // no message_type is set in that case.
        ParamUtils.putIfNotNull(
            params, "message_type",
            messageListParams.messageType.value.takeIf {
                messageListParams.messageType != MessageType.ALL
            }
        )
        // The wildcard is sent only when there are no refined custom types; the concrete list goes
        // through filters.
        if (messageListParams.refinedCustomTypes.isEmpty()) {
            params["custom_types"] = "*"
        }
        params.addFilterParams(messageListParams.messagePayloadFilter)
        params["include_poll_details"] = "true"
        // Reply type and the subchannel flag exist only on MessageListParams, so other
        // BaseMessageListParams skip both.
        if (messageListParams is MessageListParams) {
            params["include_reply_type"] =
                messageListParams.replyType.value
            val showSubchannelMessagesOnly = messageListParams.showSubchannelMessagesOnly
            // The subchannel flag is sent only when it is true and the channel is open.
            if (showSubchannelMessagesOnly && isOpen) {
                params["show_subchannel_messages_only"] =
                    showSubchannelMessagesOnly.toString()
            }
        }

        // continuous and hasNext each gate their own key, and the key carries the flag's string
        // value.
        ParamUtils.putIf(params, "checking_continuous_messages", continuous.toString()) {
            continuous
        }

        ParamUtils.putIf(params, "checking_has_next", hasNext.toString()) {
            hasNext
        }
        params["sdk_source"] = source.value

        return params
    }

    override val filters: Map<String, Any>
        get() {
            val filters = LinkedHashMap<String, Any>()
            messageListParams.let {
                val customTypes = it.refinedCustomTypes
                // Sender IDs are passed through CollectionUtils2.copyList, and a null list stays
                // null.
                val senderIds = it.senderUserIds?.let { userIds -> CollectionUtils2.copyList(userIds) }
                if (customTypes.isNotEmpty()) {
                    filters["custom_types"] = customTypes
                }
                // Custom types go under custom_types and sender IDs under sender_ids, each only
                // when the list is non-empty.
                if (senderIds != null && senderIds.isNotEmpty()) {
                    filters["sender_ids"] = senderIds
                }
            }
            return filters
        }
}
