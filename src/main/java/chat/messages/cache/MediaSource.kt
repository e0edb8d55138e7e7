/*
 * Builds a newest-first list of shared files behind one StateFlow from ChannelRepository pages. A
 * mutex runs load and loadMore one at a time, so a reset never interleaves with a page append.
 */
package chat.messages.cache

import chat.message.Message
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The shared files of the conversation as a list that grows page by page: newest first, with a
 * trailing [Message.Loading] while a page is on its way.
 */
class MediaSource(private val source: ChannelRepository) {

    private val mutex = Mutex()
    private val list = MutableStateFlow<List<Message>>(emptyList())

    fun items(): StateFlow<List<Message>> = list

    fun hasMore(): Boolean = source.hasMore

    /** Starts again from the newest file and loads the first page. */
    suspend fun load() = mutex.withLock {
        source.reset()
        list.value = emptyList()
        appendPage()
    }

    /** Loads the next older page, if there is one. */
    suspend fun loadMore() = mutex.withLock {
        if (source.hasMore) appendPage()
    }

    private suspend fun appendPage() {
        val before = list.value
        // Loading is shown at the tail while the request runs.
        list.value = before + Message.Loading
        try {
            val page = source.loadNext()
            val known = before.map { it.messageId }.toSet()
            // Built from before, so the Loading entry goes away here. Already-known ids are
            // dropped, and only the new page is sorted before it is appended after the existing
            // entries.
            list.value = before + page.filter { it.messageId !in known }.sortedByDescending { it.createdAt }
        } catch (e: Exception) {
            // On failure the list returns to its state before the Loading entry, and the error
            // still reaches the caller.
            list.value = before
            throw e
        }
    }

}
