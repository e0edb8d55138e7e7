/*
 * Carries the source of a collection callback; the trace name and event flag come from that source
 * unless a subclass overrides them.
 */
package message.collection

sealed class BaseMessageContext(val collectionEventSource: CollectionEventSource) {
    open val traceName: String
        get() = collectionEventSource.name
    open val isFromEvent: Boolean
        get() = collectionEventSource.isFromEvent

    override fun toString(): String {
        return "BaseMessageContext(collectionEventSource=$collectionEventSource, traceName='$traceName', isFromEvent=$isFromEvent)"
    }
}
