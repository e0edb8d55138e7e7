package app.localcache

import app.groupchannel.BaseChannel

/**
 * A cached channel that may be evicted, with the number of its cached messages.
 */
data class EvictionCandidate(
    val channel: BaseChannel,
    val messageCount: Int,
)
