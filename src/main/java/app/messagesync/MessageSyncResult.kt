package app.messagesync

/**
 * Result of the MessageSync.
 */
class MessageLoadResult(
    val cacheStatus: CacheStatus,
    val messagePage: MessagePage,
    val upsertResults: List<*> = emptyList<Any>(),
    val hugeGapDetected: Boolean,
    val continuousSynced: Boolean,
    val prevHasMoreFromCache: Boolean?
)
