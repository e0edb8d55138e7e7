/*
 * All calls suspend; getAll returns an empty list when no conversation is stored.
 */
package app.dao

import app.data.entity.ConversationEntity

/**
 * Storage contract for conversations.
 */
interface ConversationDao {
    suspend fun insert(conversation: ConversationEntity)

    suspend fun getAll(): List<ConversationEntity>

    suspend fun deleteAll()
}
