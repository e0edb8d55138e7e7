package app.channel.sync

import app.channel.query.ChannelListOrder
import app.groupchannel.GroupChannel

/**
 * channelBelongsTo says whether a channel matches the list's filter, containsChannel whether the
 * list already holds it.
 */
internal data class ChannelSortItem(val order: ChannelListOrder, val channel: GroupChannel, val baseValue: GroupChannelSortData?, val isHasMore: Boolean, val isListEmpty: Boolean, val channelBelongsTo: (GroupChannel) -> Boolean, val containsChannel: (GroupChannel) -> Boolean) {
    override fun toString(): String = "GroupChannelSortData(order=$order, channel=${channel.url} / ${channel.name}, baseValue=$baseValue, hasMore=$isHasMore, listEmpty=$isListEmpty, channelBelongsTo=$channelBelongsTo, containsChannel=$containsChannel)"
}
