package app.messagesync

/**
 * Result of the MessageSync.
 */
class MessageSyncResult(
    val source: CacheStatus,
    val messagesResult: MessagePage,
    val upsertResults: List<*> = emptyList<Any>(),
    val fromDb: Boolean,
    val complete: Boolean,
    val notify: Boolean?
)
