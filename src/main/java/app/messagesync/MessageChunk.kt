/*
 * Describes one continuous createdAt range of messages, with a flag that records whether syncing
 * toward older messages is done. Chunks are built from a message list by create, compared with
 * intersectsRange and isOlderThan, and widened in place by merge. mergeChunks applies merge to
 * values that may be null.
 */
package app.messagesync

import logging.LogCategory
import logging.Logger2
import app.message.BaseMessage

/**
 * [start] and [end] are both inclusive.
 *
 * The [start] and [end] are the 'createdAt' of messages.
 */
data class MessageChunk(
    var start: Long,
    var end: Long,
    var prevSyncDone: Boolean
) {
    override fun toString(): String = "MessageChunk(range=${rangeString()}, prevSyncDone=$prevSyncDone)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MessageChunk

        if (start != other.start) return false
        if (end != other.end) return false
        // All three fields are compared, so chunks with the same range but different flags are not
        // equal.
        return prevSyncDone == other.prevSyncDone
    }

    fun containsTimestamp(timestamp: Long): Boolean = start <= timestamp && end >= timestamp

    fun coversAll(messages: List<BaseMessage>): Boolean {
        // An empty list is never covered, since it has no minimum or maximum.
        if (messages.isEmpty()) return false

        val min = messages.minOf { it.createdAt }
        val max = messages.maxOf { it.createdAt }
        return start <= min && end >= max
    }

    fun rangeString(): String = "[$start-$end]"

    private fun intersects(other: MessageChunk): Boolean {
        return intersectsRange(other.start, other.end)
    }

    fun intersectsRange(start: Long, end: Long): Boolean {
        // Both ends are inclusive: [10-20] intersects [20-30], but it does not intersect [21-30],
        // so adjacent ranges stay separate.
        return when {
            this.start <= start -> this.end >= start
            else -> this.start <= end
        }
    }

    fun isOlderThan(target: MessageChunk): Boolean {
        Logger2.dev(LogCategory.MESSAGE_SYNC, "$this isOlderThan target $target, intersects : ${intersects(target)}")
        if (intersects(target)) {
            return false
        }

        // Only ranges that do not overlap count as older, e.g. [1-5] is older than [10-20], but
        // [1-12] is not.
        return start < target.start
    }

    /**
     * Merge the target to itself only when intersected.
     * @return true when merged
     */
    fun merge(target: MessageChunk?): Boolean {
        target ?: return false

        Logger2.dev(LogCategory.MESSAGE_SYNC, "merge $this with target $target, intersects : ${intersects(target)}")
        if (!intersects(target)) return false

        // The flag comes from the chunk that reaches further back: this chunk [10-20] with false,
        // merged with [5-12] with true, gives [5-20] with true. Equal starts combine the two flags
        // with OR.
        prevSyncDone = when {
            target.start < start -> target.prevSyncDone
            target.start > start -> prevSyncDone
            else -> prevSyncDone || target.prevSyncDone
        }
        start = minOf(start, target.start)
        end = maxOf(end, target.end)

        return true
    }

    companion object Factory {
        fun create(messages: List<BaseMessage>, prevSyncDone: Boolean = false): MessageChunk? {
            Logger2.debug("messages count: ${messages.size}, prevSyncDone: $prevSyncDone")
            if (messages.isEmpty()) {
                return null
            }

            // Only the first and last messages are read, so the range is right only for a list
            // sorted by createdAt, in either direction.
            return MessageChunk(
                minOf(messages.first().createdAt, messages.last().createdAt),
                maxOf(messages.first().createdAt, messages.last().createdAt),
                prevSyncDone
            )
        }
    }
}

/**
 * Combines two fetched ranges: either may be null, and the other is returned as it is. Otherwise
 * [target] is merged into [chunk] when they touch, and [chunk] is returned.
 */
fun mergeChunks(chunk: MessageChunk?, target: MessageChunk?): MessageChunk? {
    if (chunk == null) return target
    chunk.merge(target)
    return chunk
}
