/*
 * Holds the messages to upsert, kept as a new mutable copy, plus a separate upsertToSentMessages
 * list.
 */
package message.collection

import app.message.BaseMessage

internal class MessageUpsertParams(
    _messages: List<BaseMessage> = emptyList(),
    val upsertToSentMessages: List<BaseMessage> = emptyList()
) {
    val messages: MutableList<BaseMessage> = _messages.toMutableList()
}
