/*
 * A channel context for group channels that only prefixes its class name to the parent's toString
 * output.
 */
package message.collection

class GroupChannelContext(
    collectionEventSource: CollectionEventSource,
    eventDetail: ChannelUpdateEvent
) : BaseChannelContext(collectionEventSource, eventDetail) {

    override fun toString(): String {
        return "GroupChannelContext() ${super.toString()}"
    }
}
