package app.channel.sync

import app.channel.query.ChannelListOrder
import app.groupchannel.GroupChannel

/**
 * The two function fields carry no type arguments, so callers must cast them before invoking.
 */
internal data class ChannelSortItem(val order: ChannelListOrder, val channel: GroupChannel, val baseValue: GroupChannelSortData?, val isHasMore: Boolean, val isListEmpty: Boolean, val channelBelongsTo: Function1<*, *>, val containsChannel: Function1<*, *>) {
    override fun toString(): String = "GroupChannelSortData(order=$order, channel=${channel.url} / ${channel.name}, baseValue=$baseValue, hasMore=$isHasMore, listEmpty=$isListEmpty, channelBelongsTo=$channelBelongsTo, containsChannel=$containsChannel)"
}
