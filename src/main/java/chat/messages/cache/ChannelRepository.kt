/*
 * Pages backwards through one channel's file messages with a previous-message query and keeps
 * those whose MIME type passes the filter. loadNext turns the callback-based load into a suspend
 * call. reset swaps in a fresh query, and hasMore reads whichever query is current.
 */
package chat.messages.cache

import app.chat.listeners.MessageQueryCallback
import app.chat.message.MessageMapper
import app.groupchannel.GroupChannel
import app.groupchannel.MessageType
import chat.message.Message
import params.PreviousMessageListQueryParams
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * The file messages of one channel whose MIME type matches [mimeTypeFilter] ("application/pdf"; a
 * filter ending in a slash and a star, as for images, takes every subtype), newest first, [pageSize] messages of the channel per request.
 * [reset] starts again from the newest message.
 */
class ChannelRepository(
    private val channel: GroupChannel,
    private val pageSize: Int,
    private val mimeTypeFilter: String,
) {
    /**
     * reset replaces this query rather than reusing it, and loadNext always uses the current one.
     */
    private var query = newQuery()

    /** True while older messages remain to be requested. */
    val hasMore: Boolean get() = query.isHasMore

    /** Loads the next older page and returns its matching file messages as domain messages. */
    suspend fun loadNext(): List<Message> = suspendCoroutine { cont ->
        query.load(MessageQueryCallback { messages, e ->
            if (e != null) {
                // The query's error is rethrown in the suspended caller.
                cont.resumeWithException(e)
            } else {
                // Filtering happens after the page arrives, so a page can yield fewer than
                // pageSize matches, even none while hasMore is still true. Messages the mapper
                // cannot convert are dropped.
                cont.resume(
                    messages.orEmpty()
                        .filterIsInstance<app.message.FileMessage>()
                        .filter { matches(it.getMimeType()) }
                        .mapNotNull { MessageMapper.toDomainMessage(it) }
                )
            }
        })
    }

    fun reset() {
        query = newQuery()
    }

    private fun matches(mimeType: String): Boolean =
        if (mimeTypeFilter.endsWith("/*")) {
            mimeType.startsWith(mimeTypeFilter.removeSuffix("*"))
        } else {
            mimeType == mimeTypeFilter
        }

    private fun newQuery() = channel.createMessageBuilder(
        PreviousMessageListQueryParams(
            messageTypeFilter = MessageType.FILE,
            limit = pageSize,
        )
    )
}
