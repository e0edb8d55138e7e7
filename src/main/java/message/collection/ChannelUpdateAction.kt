package message.collection

import log.Logger
import app.channel.sync.ChannelSortItem

/**
 * With nothing loaded or no base value, a channel can only be added or ignored; otherwise a
 * channel already in the list that leaves the view is deleted.
 */
fun ChannelSortItem.calculateUpdateAction(): BookingRoute {
    val channelBelongsToView = channelBelongsTo(channel)
    val channelShouldAddToView = shouldAddToView(this)

    Logger.debug("++ calculateUpdateAction(). sortData: $this, belongsTo: $channelBelongsToView, shouldAddChannelToView: $channelShouldAddToView")

    return if (isListEmpty || baseValue == null) {
        if (channelBelongsToView && channelShouldAddToView) BookingRoute.ADD else BookingRoute.NONE
    } else {
        val channelBelongsToList = containsChannel(channel)
        when {
            channelBelongsToView && channelShouldAddToView -> {
                if (channelBelongsToList) BookingRoute.UPDATE else BookingRoute.ADD
            }

            channelBelongsToList -> BookingRoute.DELETE
            else -> BookingRoute.NONE
        }
    }
}

/**
 * Without a base value, a channel is addable only when no more pages remain; with one, more pages
 * require sorting at or before it.
 */
private fun shouldAddToView(sortData: ChannelSortItem): Boolean {
    Logger.debug("sortData=$sortData")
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
            // Every page is loaded, so any channel's position is within range.
            true
        }
    }
}
