package app.localcache

/**
 * The order in which cached channels are evicted when the local cache exceeds its maximum size.
 */
enum class EvictionOrder {
    /** Channels whose message collection was accessed longest ago go first (least recently used). */
    MESSAGE_COLLECTION_ACCESSED_AT,

    /** The order of LocalCacheConfig.customComparator. */
    CUSTOM,
}
