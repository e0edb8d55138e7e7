/*
 * Stores and lists conversations in a Room database. insert, getAll and deleteAll each hand a
 * private worker to performSuspending, which supplies the connection. Inserts go through the
 * adapter, and reads map every row to a ConversationEntity. userId travels as text through
 * TypeConverters in both directions, while id is stored as plain text.
 */
package app.dao

import app.common.Uuid
import app.data.entity.ConversationEntity
import db.TypeConverters
import androidx.room.RoomDatabase
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import kotlin.reflect.KClass

/**
 * Data-access implementation for conversations on the supplied RoomDatabase database.
 */
@Suppress("UNCHECKED_CAST")
class ConversationDaoImpl(
    private val db: RoomDatabase,
) : ConversationDao {
    private val converters: TypeConverters = TypeConverters()

    private val insertionAdapter: EntityInsertAdapter<ConversationEntity> =
        object : EntityInsertAdapter<ConversationEntity>() {
            // OR ABORT makes a second insert with an existing key throw instead of replacing the
            // row.
            protected override fun createQuery(): String =
                "INSERT OR ABORT INTO `Conversation` (`id`,`userId`) VALUES (?,?)"

            public override fun bind(
                statement: SQLiteStatement,
                entity: ConversationEntity,
            ) {
                statement.bindText(1, entity.id)
                // Only userId needs conversion; id is already a String and is bound with no null
                // branch.
                val _tmpuserId: String? = converters.fromUuid(entity.userId)
                if (_tmpuserId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpuserId)
                }
            }
        }

    public open override suspend fun insert(conversation: ConversationEntity) {
        return performSuspending(
            db,
            false,
            true,
        ) { _connection ->
            insertConversation(conversation, _connection)
        }
    }

    /**
     * Read-only and outside a transaction, because it runs a single SELECT.
     */
    public open override suspend fun getAll(): List<ConversationEntity> =
        performSuspending(
            db,
            true,
            false,
        ) { _connection ->
            queryConversations(_connection)
        }

    public open override suspend fun deleteAll() {
        return performSuspending(
            db,
            false,
            true,
        ) { _connection ->
            executeRaw(_connection)
        }
    }

    private fun insertConversation(
        conversation: ConversationEntity,
        _connection: SQLiteConnection,
    ) {
        insertionAdapter.insert(_connection, conversation)
    }

    private fun executeRaw(_connection: SQLiteConnection) {
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM Conversation")
        try {
            // One step runs the DELETE, and finally closes the statement even if the step throws.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    private fun queryConversations(_connection: SQLiteConnection): List<ConversationEntity> {
        // The query has no ORDER BY, so list order is whatever SQLite returns; an empty table
        // yields an empty list.
        val _sql: String = "SELECT * FROM Conversation"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
            val _result: MutableList<ConversationEntity> = mutableListOf()
            while (_stmt.step()) {
                val _item: ConversationEntity
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpUserId: Uuid
                val _tmpUserId_: String?
                if (_stmt.isNull(_columnIndexOfUserId)) {
                    _tmpUserId_ = null
                } else {
                    _tmpUserId_ = _stmt.getText(_columnIndexOfUserId)
                }
                // A NULL or unconverted userId throws, so one bad row fails the whole call and no
                // partial list is returned.
                val _tmpUserId__TYPE_NULL: Uuid? = converters.toUuid(_tmpUserId_)
                if (_tmpUserId__TYPE_NULL == null) {
                    error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
                } else {
                    _tmpUserId = _tmpUserId__TYPE_NULL
                }
                _item =
                    ConversationEntity(
                        id = _tmpId,
                        userId = _tmpUserId,
                    )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * Returns an empty list because the converter instance is created directly in a field.
         */
        public fun requiredConverters(): List<KClass<*>> = emptyList()
    }
}
