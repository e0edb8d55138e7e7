/*
 * Carries the outcome of one memory-cache message upsert: the before and after copies, with Action
 * naming the send-status transition between them.
 */
package channel.cache

import app.message.BaseMessage

/**
 * A message upsert seen by the memory cache: the copy it replaced (null when none was cached),
 * the new message, and how its send status moved.
 */
data class PendingMessage(
    val oldMessage: BaseMessage?,
    val newMessage: BaseMessage,
    val action: Action
) {
    /**
     * NOTHING means the send status did not change; each other name gives the status before and
     * after, or a new pending message.
     */
    enum class Action {
        NOTHING,
        PENDING_CREATED,
        PENDING_TO_FAILED,
        PENDING_TO_SUCCEEDED,
        FAILED_TO_PENDING,
        FAILED_TO_SUCCEEDED,
    }
}
