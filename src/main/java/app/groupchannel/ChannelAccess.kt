/*
 * Applies a block to a group channel, or to a feed's backing group channel; other channel types
 * yield null.
 */
package app.groupchannel

internal fun <R> BaseChannel.invokeOnChannel(block: (GroupChannel) -> R): R? {
    return when (channelType) {
        // TODO::enum exhaustive
        ChannelType.GROUP -> block(this as GroupChannel)
        ChannelType.FEED -> block((this as FeedChannel).groupChannel)
        else -> null
    }
}
