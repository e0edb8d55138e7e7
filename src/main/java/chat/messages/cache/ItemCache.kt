/*
 * Keeps the chat screen's list in one StateFlow and changes it only through update. update retries
 * on a concurrent change, and each method maps the whole current list to a new one, so collectors
 * only ever see complete states. Keys come from sameMessage, which never matches a Loading or
 * typing entry. Placement of single new messages comes from insertInOrder.
 */
package chat.messages.cache

import chat.message.Message
import chat.message.Sender
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The conversation as the chat screen shows it: messages oldest first, a [Message.Loading] at the head
 * while an older page loads, and a [Message.TypingIndicator] per typing user at the end. A message this
 * user sent is known by its request id, so the server's copy replaces the pending one; any other
 * message by its id.
 */
internal class ItemCache {

    private val list = MutableStateFlow<List<Message>>(emptyList())

    val items: StateFlow<List<Message>> get() = list

    /** Puts each message in place: over the entry with the same key, else in createdAt order. */
    fun setItems(items: List<Message>) = list.update { current ->
        items.fold(current) { acc, item ->
            val index = acc.indexOfFirst { sameMessage(it, item) }
            // Each replacement makes a fresh copy, so an earlier list value is never changed in
            // place. Later items in the batch see the earlier ones, so two items with the same key
            // leave the last.
            if (index >= 0) acc.toMutableList().also { it[index] = item } else insertInOrder(acc, item)
        }
    }

    /** Replaces the entries these messages are updates of; messages not in the list are ignored. */
    fun updateItems(items: List<Message>) = list.update { current ->
        current.map { old -> items.lastOrNull { sameMessage(old, it) } ?: old }
    }

    /**
     * Adds a batch: after the last message when [atEnd] (newer messages, before the typing
     * indicators), else at the head (an older page). Messages already in the list are skipped.
     */
    fun addItems(items: List<Message>, atEnd: Boolean) = list.update { current ->
        val fresh = items.filter { item -> current.none { sameMessage(it, item) } }
        // items is checked only against the current list; duplicates within items itself are all
        // added.
        if (atEnd) {
            val typing = current.filterIsInstance<Message.TypingIndicator>()
            current.filter { it !is Message.TypingIndicator } + fresh + typing
        } else {
            val loading = current.filterIsInstance<Message.Loading>()
            loading + fresh + current.filter { it !is Message.Loading }
        }
    }

    /**
     * Matching uses sameMessage, so a message given with only a request id removes the entry
     * carrying that id.
     */
    fun removeItems(items: List<Message>) = list.update { current ->
        current.filter { old -> items.none { sameMessage(old, it) } }
    }

    /** Shows the loading entry at the head while an older page is requested. */
    fun beginPaging() = list.update { current ->
        if (current.firstOrNull() is Message.Loading) current else listOf(Message.Loading) + current
    }

    /**
     * Removes every Loading entry, not only the one at the head.
     */
    fun endPaging() = list.update { current -> current.filter { it !is Message.Loading } }

    /** Replaces the typing indicators with one per user typing now. */
    fun setTypingSenders(senders: List<Sender>) = list.update { current ->
        current.filter { it !is Message.TypingIndicator } + senders.map { Message.TypingIndicator(it) }
    }

    /**
     * A plain assignment is enough here because the result does not depend on the current list.
     */
    fun clear() {
        list.value = emptyList()
    }

    private fun sameMessage(a: Message, b: Message): Boolean = when {
        a is Message.TypingIndicator || b is Message.TypingIndicator || a is Message.Loading || b is Message.Loading -> false
        // Request ids decide only when both are present and the first is non-empty. A pending copy
        // with id 0 and the server copy with id 900 match when both carry request id r1; otherwise
        // messageIds are compared.
        a.requestId != null && b.requestId != null && a.requestId.isNotEmpty() -> a.requestId == b.requestId
        else -> a.messageId == b.messageId
    }

    private fun insertInOrder(current: List<Message>, item: Message): List<Message> {
        // The item goes before the first typing indicator or before the first message created
        // later, and never before Loading. For example, createdAt 5 into [Loading, 3, 7, typing]
        // lands between 3 and 7. An equal createdAt goes after the existing entries.
        val index = current.indexOfFirst { it is Message.TypingIndicator || (it !is Message.Loading && it.createdAt > item.createdAt) }
        return if (index < 0) current + item else current.toMutableList().also { it.add(index, item) }
    }
}
