/*
 * Declaration order carries meaning: reordering the entries changes every ordinal comparison made
 * on them.
 */
package chat.message

/**
 * Where a message this user sent stands, in order of progress: failed, still on its way, accepted
 * by the server. The chat items compare ordinals, so a status after [Pending] counts as delivered.
 */
enum class MessageStatus {
    Failed,
    Pending,
    Delivered,
}
