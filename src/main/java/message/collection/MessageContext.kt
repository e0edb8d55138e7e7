/*
 * A message context that also records the send status of the affected messages and includes it in
 * toString.
 */
package message.collection

import app.message.SendStatus

class MessageContext(
    collectionEventSource: CollectionEventSource,
    private val messagesSendingStatus: SendStatus
) : BaseMessageContext(collectionEventSource) {

    override fun toString(): String {
        return "MessageContext(messagesSendingStatus=$messagesSendingStatus) ${super.toString()}"
    }
}
