/*
 * Wraps the purge cutoff of a channel's cached messages.
 */
package channel

/**
 * The cached messages a channel drops when its earlier messages are hidden: every message created
 * before [before] (epoch ms). With no offset given nothing is older than it, so nothing is dropped.
 */
data class CachePurgeRange(val before: Long) {
    companion object {
        /**
         * from(null) gives before = 0, while from(5000) drops messages created before 5000.
         */
        fun from(messageOffsetTimestamp: Long?): CachePurgeRange = CachePurgeRange(messageOffsetTimestamp ?: 0L)
    }
}
