/*
 * Holds the size limit, eviction order and enabling switch that the local cache reads;
 * @JvmOverloads gives Java callers constructors taking zero to three arguments. Only the
 * constructor properties count in equals, hashCode and copy, so a copy has isEnabled true and no
 * key again.
 */
package app.cache

import app.localcache.EvictionCandidate
import app.localcache.EvictionOrder

/**
 * Settings of the local cache: its maximum size in megabytes and the order in which channels are
 * evicted once that size is exceeded.
 */
data class LocalCacheConfig @JvmOverloads constructor(
    var maxSizeMb: Long = DEFAULT_MAX_SIZE_MB,
    var order: EvictionOrder = EvictionOrder.MESSAGE_COLLECTION_ACCESSED_AT,
    /** Used when [order] is [EvictionOrder.CUSTOM]; without it the default order applies. */
    var customComparator: Comparator<EvictionCandidate>? = null,
) {
    /**
     * Whether channels and messages are kept in the local database while the session caches;
     * false leaves them in memory only.
     */
    var isEnabled: Boolean = true

    /** The key of an encrypted cache database; null keeps the database plain. */
    private var sqlCipherKey: String? = null

    fun getSqlCipherConfig(): String? = sqlCipherKey

    /** Drops the encryption setting, so the cache database is opened plain. */
    fun reset() {
        sqlCipherKey = null
    }

    companion object {
        const val DEFAULT_MAX_SIZE_MB: Long = 256L
    }
}
