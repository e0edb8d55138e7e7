/*
 * Copies a conversation's id and userId unchanged between the stored row and the domain model.
 */
package app.data.entity

import app.model.Conversation

fun ConversationEntity.toDomain(): Conversation {
    return Conversation(
        id = id,
        userId = userId
    )
}

fun Conversation.toEntity() = ConversationEntity(
    id = id,
    userId = userId,
)
