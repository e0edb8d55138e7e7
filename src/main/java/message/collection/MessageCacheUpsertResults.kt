/*
 * Carries the messages one cache upsert added, updated and deleted, with the event source that
 * caused it, and reports whether anything changed.
 */
package message.collection

import app.message.BaseMessage

internal class MessageCacheUpsertResults(
    val collectionEventSource: CollectionEventSource,
    val addedMessages: List<BaseMessage>,
    val updatedMessages: List<BaseMessage>,
    deletedMessages: List<BaseMessage>
) {

    private var _deletedMessages: List<BaseMessage>
    val deletedMessages: List<BaseMessage>
        get() = _deletedMessages

    init {
        _deletedMessages = deletedMessages
    }

    /**
     * Merges through an insertion-ordered set, so existing entries stay first and a message equal
     * to one already deleted is not listed twice. Duplicates already in the list collapse as well,
     * and empty input leaves the list untouched.
     */
    fun addDeletedMessages(deletedMessages: List<BaseMessage>) {
        if (deletedMessages.isEmpty()) return
        val allDeletedMessages: MutableSet<BaseMessage> = this._deletedMessages.toMutableSet()
        allDeletedMessages.addAll(deletedMessages)
        this._deletedMessages = allDeletedMessages.toList()
    }

    /**
     * Returns true when at least one of the three lists is non-empty.
     */
    fun hasChanges(): Boolean {
        return addedMessages.isNotEmpty() ||
                updatedMessages.isNotEmpty() ||
                deletedMessages.isNotEmpty()
    }

    override fun toString(): String {
        return "MessageCacheUpsertResults{" +
                "collectionEventSource=$collectionEventSource" +
                ", addedMessages=$addedMessages" +
                ", updatedMessages=$updatedMessages" +
                ", deletedMessages=$deletedMessages" +
                '}'
    }
}
