package app.messagesync

import app.message.BaseMessage

/**
 * A page of messages together with its paging flags.
 */
data class MessagePage(
    val messages: List<BaseMessage>,
    val hasNext: Boolean? = null,
    val isContinuous: Boolean? = null,
) {
    override fun toString(): String {
        // Prints only the message count, not the messages.
        return "messages: ${messages.size}, hasNext: $hasNext, isContinuous: $isContinuous"
    }
}
