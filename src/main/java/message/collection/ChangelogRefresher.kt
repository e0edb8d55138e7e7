/*
 * When invoked, ignores its argument and tells the collection captured at construction that the
 * captured channel's URL was deleted, reported as coming from the channel changelog.
 */
package message.collection

import app.groupchannel.GroupChannel

private class ChangelogRefresher(
    private val collection: BaseMessageCollection<*>,
    private val channel: GroupChannel
) : (BaseMessageCollection<*>) -> Unit {

    override fun invoke(it: BaseMessageCollection<*>) {
        collection.notifyChannelDeleted(
            CollectionEventSource.CHANNEL_CHANGELOG,
            ChannelUpdateEvent.ChannelDeleted,
            channel.url
        )
    }
}
