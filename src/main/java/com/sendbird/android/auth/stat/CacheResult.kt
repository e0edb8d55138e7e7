/*
 * Names the three outcomes a local cache event can report.
 */
package com.sendbird.android.auth.stat

/**
 * Outcome of a local cache event; sent lowercased as "event".
 */
internal enum class CacheResult {
    CACHE_HIT,
    CACHE_MISS,
    CACHE_FETCH
}
