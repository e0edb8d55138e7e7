/*
 * Saves and reads Conversation records through a DAO, mapping them between domain and entity forms
 * with ConversationMapper.
 */
package booking.data

import app.dao.ConversationDao
import app.data.entity.ConversationMapper
import app.model.Conversation

class ProviderRepository(
    private val dao: ConversationDao
) {
    suspend fun saveProvider(provider: Conversation) {
        val entity = ConversationMapper.toEntity(provider)
        dao.insert(entity)
    }

    /**
     * Deletes all stored rows and returns nothing.
     */
    suspend fun fetchAll() {
        dao.deleteAll()
    }

    suspend fun findFirst(): Conversation? {
        // Returns null when there are no rows; otherwise maps only the first row in the order
        // getAll returns them.
        val entity = dao.getAll().firstOrNull() ?: return null
        return ConversationMapper.toDomain(entity)
    }
}
