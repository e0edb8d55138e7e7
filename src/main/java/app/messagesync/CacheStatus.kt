package app.messagesync

/**
 * Whether cached data is complete or only partial.
 */
sealed class CacheStatus {
    object Complete : CacheStatus()
    data class Partial(private val fromChunk: Boolean) : CacheStatus() {
        fun isFromChunk() = fromChunk

        override fun toString(): String {
            return "Cache(fromChunk=$fromChunk)"
        }
    }

    /**
     * True when complete, or partial and loaded from a chunk.
     */
    fun isReady(): Boolean {
        // A partial cache counts as ready only when it was loaded from a chunk.
        return this is Complete || (this is Partial && isFromChunk())
    }
}
