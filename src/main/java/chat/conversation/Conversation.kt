/*
 * Declares the read-only view of a support conversation; every property except id, status and
 * channelInfo may be null.
 */
package chat.conversation

/**
 * A support conversation held by a chat channel: its state, the channel it runs in, the satisfaction
 * rating the user gave, its hand-off to an agent and how it was resolved.
 */
interface Conversation {
    val id: Int
    val status: ConversationStatus
    val channelInfo: ConversationChannelInfo
    val csat: Int?
    val csatReason: String?
    val topics: List<*>?
    val handoff: Handoff?
    val csatType: String?
    val csatExpireAt: Long?
    val resolution: ConversationResolution?
}
