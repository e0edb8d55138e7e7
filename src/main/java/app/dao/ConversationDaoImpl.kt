package app.dao

import app.common.Uuid
import app.data.entity.ConversationEntity
import db.TypeConverters
import d3.q_2
import d3.e_2
import m3.b_2
import m3.d_2
import i3.a_2
import i3.j_2

/**
 * Data-access implementation for conversations on the supplied q_2 database.
 */
@Suppress("UNCHECKED_CAST")
class ConversationDaoImpl(
    private val db: q_2,
) : ConversationDao {
    private val converters: TypeConverters = TypeConverters()

    /**
     * INSERT OR ABORT means inserting a conversation whose id already exists fails and is not
     * overwritten.
     */
    private val insertionAdapter: e_2<ConversationEntity> =
        object : e_2<ConversationEntity>() {
            protected override fun b(): String =
                "INSERT OR ABORT INTO `Conversation` (`id`,`userId`) VALUES (?,?)"

            public override fun a(
                statement: d_2,
                entity: ConversationEntity,
            ) {
                // id is bound directly as text; userId goes through the Uuid converter and is
                // bound as NULL if the converter returns null.
                statement.W0(1, entity.id)
                val _tmpuserId: String? = converters.fromUuid(entity.userId)
                if (_tmpuserId == null) {
                    statement.M(2)
                } else {
                    statement.W0(2, _tmpuserId)
                }
            }
        }

    public open override suspend fun insert(conversation: ConversationEntity) {
        return a_2.d(
            db,
            false,
            true,
        ) { _connection ->
            insertConversation(conversation, _connection)
        }
    }

    /**
     * Reads with the flags true, false; the write methods pass false, true.
     */
    public open override suspend fun getAll(): List<ConversationEntity> =
        a_2.d(
            db,
            true,
            false,
        ) { _connection ->
            queryConversations(_connection)
        }

    public open override suspend fun deleteAll() {
        return a_2.d(
            db,
            false,
            true,
        ) { _connection ->
            executeRaw(_connection)
        }
    }

    private fun insertConversation(
        conversation: ConversationEntity,
        _connection: b_2,
    ) {
        insertionAdapter.d(_connection, conversation)
    }

    private fun executeRaw(_connection: b_2) {
        val _stmt: d_2 = _connection.z2("DELETE FROM Conversation")
        try {
            _stmt.s2()
        } finally {
            _stmt.close()
        }
    }

    private fun queryConversations(_connection: b_2): List<ConversationEntity> {
        val _sql: String = "SELECT * FROM Conversation"
        val _stmt: d_2 = _connection.z2(_sql)
        try {
            val _columnIndexOfId: Int = j_2.d(_stmt, "id")
            val _columnIndexOfUserId: Int = j_2.d(_stmt, "userId")
            val _result: MutableList<ConversationEntity> = mutableListOf()
            // Returns every conversation, and an empty list when the table is empty.
            while (_stmt.s2()) {
                val _item: ConversationEntity
                val _tmpId: String
                _tmpId = _stmt.x1(_columnIndexOfId)
                val _tmpUserId: Uuid
                val _tmpUserId_: String?
                if (_stmt.isNull(_columnIndexOfUserId)) {
                    _tmpUserId_ = null
                } else {
                    _tmpUserId_ = _stmt.x1(_columnIndexOfUserId)
                }
                val _tmpUserId__TYPE_NULL: Uuid? = converters.toUuid(_tmpUserId_)
                if (_tmpUserId__TYPE_NULL == null) {
                    // A row whose userId is NULL or does not convert throws and stops the whole
                    // read.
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
        public fun empty(): List<Any> = emptyList()
    }
}
