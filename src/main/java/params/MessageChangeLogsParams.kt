/*
 * Holds the payload filter and reply type for message change-log requests; the companion builds
 * one from optional list params and takes only their reply type, never their filter.
 */
package params

import message.MessagePayloadFilter
import app.message.ReplyType

data class MessageChangeLogsParams constructor(
    internal var messagePayloadFilter: MessagePayloadFilter,
    internal val replyType: ReplyType,
) {
    init {
        this.messagePayloadFilter = messagePayloadFilter.duplicate()
    }

    internal companion object {
        fun create(
            source: MessageListParams? = null
        ): MessageChangeLogsParams {
            val filter = MessagePayloadFilter()
            // With no source the reply type falls back to ALL, not the NONE default that
            // MessageListParams starts with.
            val replyType = source?.replyType ?: ReplyType.ALL
            return MessageChangeLogsParams(
                messagePayloadFilter = filter,
                replyType = replyType,
            )
        }
    }
}
