/*
 * Keeps messages in a TreeSet ordered by the creation-time comparator built in init. Because the
 * set uses that comparator as its equality, adding, containsMessage and the remove and update
 * calls match messages by creation time, not by id. The id-based methods scan the set one message
 * at a time instead. Methods that depend on order pick their iteration direction from the sort
 * order, so "oldest", "newest", "before" and "after" mean the same thing in ASC and DESC lists.
 */
package app.messagesync

import app.chat2.SortOrder
import app.message.BaseMessage
import app.collections.CollectionUtils2
import logging.Logger2
import java.util.LinkedHashSet
import java.util.TreeSet

/**
 * Holds messages sorted by creation time in the given order. Methods marked synchronized lock on
 * this instance; size does not.
 */
class MessageList(private val order: SortOrder) {
    private val messages: TreeSet<BaseMessage>
    private val comparator: Comparator<BaseMessage>

    init {
        // Orders by creation time; the newest message comes first when the order is DESC
        comparator = object : Comparator<BaseMessage> {
            override fun compare(o1: BaseMessage, o2: BaseMessage): Int {
                if (o1.getCreatedAt() > o2.getCreatedAt()) {
                    return if (order == SortOrder.DESC) -1 else 1
                } else if (o1.getCreatedAt() < o2.getCreatedAt()) {
                    return if (order == SortOrder.DESC) 1 else -1
                }
                return 0
            }
        }
        this.messages = TreeSet<BaseMessage>(this.comparator)
    }

    @Synchronized
    fun addAllMessages(messageList: Collection<BaseMessage>) {
        this.messages.addAll(messageList)
    }

    @Synchronized
    fun clearMessages() {
        this.messages.clear()
    }

    @Synchronized
    fun containsMessage(message: BaseMessage): Boolean {
        return this.messages.contains(message)
    }

    @Synchronized
    fun toList(): List<BaseMessage> {
        return CollectionUtils2.toList<BaseMessage>(this.messages)
    }

    @Synchronized
    fun findMessageById(messageId: Long): BaseMessage? {
        for (message in this.messages) {
            if (message.messageId == messageId) {
                return message
            }
        }
        return null
    }

    @Synchronized
    fun countAfter(timestamp: Long, include: Boolean): Int {
        if (this.messages.isEmpty()) return 0
        // Walks from newest to oldest and stops at the first message that is not after the
        // timestamp, so the count is a prefix length. For example, times 10, 20 and 30 with
        // timestamp 20 give 1, or 2 when include is true.
        val iterator: MutableIterator<BaseMessage> = if (order == SortOrder.DESC)
            this.messages.iterator() else this.messages.descendingIterator()
        var count = 0
        while (iterator.hasNext()) {
            val createdAt = iterator.next().getCreatedAt()
            if (createdAt > timestamp
                || (include && createdAt == timestamp)
            ) {
                count++
            } else {
                break
            }
        }
        Logger2.dev("getCountAfter ts=" + timestamp + ", count=" + count)
        return count
    }

    @Synchronized
    fun countBefore(timestamp: Long, include: Boolean): Int {
        if (this.messages.isEmpty()) return 0
        // Mirrors countAfter, walking upward from the oldest message. Times 10, 20 and 30 with
        // timestamp 20 give 1, or 2 with include.
        val iterator: MutableIterator<BaseMessage> = if (order == SortOrder.DESC)
            this.messages.descendingIterator() else this.messages.iterator()
        var count = 0
        while (iterator.hasNext()) {
            val createdAt = iterator.next().getCreatedAt()
            if (createdAt < timestamp
                || (include && createdAt == timestamp)
            ) {
                count++
            } else {
                break
            }
        }
        Logger2.dev("getCountBefore ts=" + timestamp + ", count=" + count)
        return count
    }

    /**
     * In DESC order the oldest message is the set's last element, and in ASC order its first;
     * newest is the reverse. Both are null when the list is empty.
     */
    @get:Synchronized
    val oldest: BaseMessage?
        get() = if (order == SortOrder.DESC) CollectionUtils2.lastOrNull<BaseMessage>(this.messages) else CollectionUtils2.firstOrNull<BaseMessage>(
            this.messages
        )

    @get:Synchronized
    val newest: BaseMessage?
        get() = if (order == SortOrder.DESC) CollectionUtils2.firstOrNull<BaseMessage>(this.messages) else CollectionUtils2.lastOrNull<BaseMessage>(
            this.messages
        )

    @get:Synchronized
    val userIds: MutableSet<String>
        get() {
            // The LinkedHashSet keeps each sender id once, in the list's iteration order; messages
            // with no sender or no id are skipped.
            val userIds: MutableSet<String> = LinkedHashSet<String>()
            for (message in this.messages) {
                val userId = message.getSender()?.userId
                if (userId != null) {
                    userIds.add(userId)
                }
            }
            return userIds
        }

    @Synchronized
    fun addNewMessages(messages: List<BaseMessage>): List<BaseMessage> {
        val addedMessages = ArrayList<BaseMessage>()
        for (message in messages) {
            // upsertMessage returns false when no message with the same creation time was present,
            // so only those messages are reported as added; existing ones are still replaced.
            if (!this.upsertMessage(message)) {
                // message is absent
                addedMessages.add(message)
            }
        }
        return addedMessages
    }

    @get:Synchronized
    val isEmpty: Boolean
        get() = this.messages.isEmpty()

    @Synchronized
    fun removeOlderThan(minDeleteTimestamp: Long): List<BaseMessage> {
        val removedMessages = ArrayList<BaseMessage>()
        // Collects matches first and removes them after the loop, because changing a TreeSet while
        // iterating it makes its iterator fail fast. The bound is inclusive: a message created
        // exactly at minDeleteTimestamp is removed.
        for (message in this.messages) {
            if (message.getCreatedAt() <= minDeleteTimestamp) {
                removedMessages.add(message)
            }
        }
        this.messages.removeAll(removedMessages)
        return removedMessages
    }

    @Synchronized
    fun removeByIds(msgIds: List<Long>): List<BaseMessage> {
        val removedMessages = ArrayList<BaseMessage>()
        for (message in this.messages) {
            if (msgIds.contains(message.messageId)) {
                removedMessages.add(message)
            }
        }
        this.messages.removeAll(removedMessages)
        return removedMessages
    }

    @Synchronized
    fun removeMessages(messages: List<BaseMessage>): Boolean {
        return this.messages.removeAll(messages)
    }

    @Synchronized
    fun removeById(msgId: Long): BaseMessage? {
        var removedMessage: BaseMessage? = null
        for (message in this.messages) {
            if (message.messageId == msgId) {
                removedMessage = message
                break
            }
        }
        if (removedMessage != null) {
            this.messages.remove(removedMessage)
        }
        return removedMessage
    }

    fun size(): Int {
        return this.messages.size
    }

    @Synchronized
    fun updateMessages(messages: List<BaseMessage>): Boolean {
        var changed = false
        for (message in messages) {
            // updateMessage is called before the ||, so every message is applied even after an
            // earlier one has changed the list.
            changed = this.updateMessage(message) || changed
        }
        return changed
    }

    @Synchronized
    fun updateMessage(message: BaseMessage): Boolean {
        // The remove call matches by creation time, so the message replaces an entry only when one
        // with the same timestamp exists; otherwise nothing is inserted and the method returns
        // false.
        val updated = this.messages.remove(message)
        if (updated) {
            this.messages.add(message)
        }
        return updated
    }

    @Synchronized
    fun upsertMessage(message: BaseMessage): Boolean {
        // Always inserts the message; the result is true only when an entry with the same creation
        // time was removed first, which addNewMessages uses to tell new messages from existing
        // ones.
        val updated = this.messages.remove(message)
        this.messages.add(message)
        return updated
    }
}
