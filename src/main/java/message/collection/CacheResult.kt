/*
 * Models the outcome of comparing against the cache: a hit or a miss, each recording whether the
 * channel was refreshed, while a miss may also carry the channel error.
 */
package message.collection

import com.sendbird.android.exception.SendbirdException

/**
 * 与缓存对比的结果
 */
internal sealed interface CacheResult {
    val channelRefreshed: Boolean

    /**
     * 缓存命中
     */
    data class CacheHit(
        override val channelRefreshed: Boolean
    ) : CacheResult

    /**
     * 缓存未命中
     */
    data class CacheMiss(
        override val channelRefreshed: Boolean,
        val channelException: SendbirdException? = null
    ) : CacheResult
}
