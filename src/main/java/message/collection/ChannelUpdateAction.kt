/*
 * Decides how one changed channel should affect a loaded channel list. calculateUpdateAction tests
 * the channel against the view filter and against the current list, and asks shouldAddToView
 * whether the channel falls within the loaded sort range. It then maps those answers to a
 * ChannelChangeType.
 */
package message.collection

import logging.Logger2 as Logger
import app.channel.sync.ChannelSortItem
import app.groupchannel.GroupChannel

internal fun ChannelSortItem.calculateUpdateAction(): ChannelChangeType {
    @Suppress("UNCHECKED_CAST")
    val channelBelongsToView = (channelBelongsTo as (GroupChannel) -> Boolean)(channel)
    val channelShouldAddToView = shouldAddToView(this)

    Logger.debug("++ calculateUpdateAction(). sortData: $this, belongsTo: $channelBelongsToView, shouldAddChannelToView: $channelShouldAddToView")

    // With an empty list or no base value there is nothing to update or delete, so only ADD or
    // NONE can result.
    return if (isListEmpty || baseValue == null) {
        if (channelBelongsToView && channelShouldAddToView) ChannelChangeType.ADD else ChannelChangeType.NONE
    } else {
        @Suppress("UNCHECKED_CAST")
        val channelBelongsToList = (containsChannel as (GroupChannel) -> Boolean)(channel)
        when {
            channelBelongsToView && channelShouldAddToView -> {
                if (channelBelongsToList) ChannelChangeType.UPDATE else ChannelChangeType.ADD
            }

            // A listed channel that no longer passes the filter or the range check leaves the
            // list.
            channelBelongsToList -> ChannelChangeType.DELETE
            else -> ChannelChangeType.NONE
        }
    }
}

private fun shouldAddToView(sortData: ChannelSortItem): Boolean {
    Logger.debug("sortData=$sortData")
    // Without a base value, a channel is accepted only when no further pages remain.
    return if (sortData.baseValue == null) {
        !sortData.isHasMore
    } else {
        if (sortData.isHasMore) {
            // Only channels sorting at or before the last loaded one fall inside the loaded range.
            val compareTo = sortData.channel.compareTo(
                sortData.baseValue!!.chronologicalValue,
                sortData.baseValue!!.latestLastMessageValue,
                sortData.baseValue!!.channelNameValue,
                sortData.baseValue!!.metaDataValue,
                sortData.order,
                sortData.order.channelSortOrder,
            )
            Logger.debug("compareTo=$compareTo")
            compareTo <= 0
        } else {
            true
        }
    }
}
