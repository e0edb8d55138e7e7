/*
 * Holds the event source behind a channel change and derives the trace name and the from-event
 * flag from it; subclasses may override both.
 */
package message.collection

sealed class BaseChannelContext(
    val collectionEventSource: CollectionEventSource,
    private val eventDetail: ChannelUpdateEvent
) {

    open val traceName: String
        get() = collectionEventSource.name

    open fun isFromEvent(): Boolean {
        return collectionEventSource.isFromEvent
    }

    override fun toString(): String {
        return "BaseChannelContext(" +
                "collectionEventSource=$collectionEventSource, traceName='$traceName', " +
                "isFromEvent=${isFromEvent()}" +
                ")"
    }
}
