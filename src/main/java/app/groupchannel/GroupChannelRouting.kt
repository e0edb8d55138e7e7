package app.groupchannel

/**
 * Runs [block] on the group channel behind [channel]: the channel itself when it is a group channel,
 * the group channel a feed channel wraps, and nothing (null) for an open channel.
 */
internal fun <T> eitherGroupOrFeed(channel: BaseChannel, block: (GroupChannel) -> T): T? = when (channel) {
    is GroupChannel -> block(channel)
    is FeedChannel -> block(channel.groupChannel)
    else -> null
}

/** [eitherGroupOrFeed] on this channel. */
internal fun <T> BaseChannel.runWithChannel(block: (GroupChannel) -> T): T? = eitherGroupOrFeed(this, block)
