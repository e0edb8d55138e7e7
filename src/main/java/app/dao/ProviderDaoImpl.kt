/*
 * Stores ProviderEntity rows in the Provider table through Room's connection API, running each
 * read and write as one block through performSuspending. replaceAll wraps the interface's default
 * delete-then-insert in performInTransactionSuspending, so the two steps commit together. The id
 * passes through TypeConverters as text, avatarUrl may be NULL, and every other column,
 * authorizedPayersOnly and states included, is stored as plain text.
 */
package app.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.common.Uuid
import app.data.entity.ProviderEntity
import db.TypeConverters
import kotlin.reflect.KClass

/**
 * Data-access implementation for providers.
 */
class ProviderDaoImpl(
    private val db: RoomDatabase,
) : ProviderDao {
    private val converters: TypeConverters = TypeConverters()

    /**
     * INSERT OR REPLACE: a provider whose id is already stored is overwritten.
     */
    private val insertionAdapter: EntityInsertAdapter<ProviderEntity> =
        object : EntityInsertAdapter<ProviderEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `Provider` (`id`,`canvasId`,`firstName`,`lastName`,`title`,`avatarUrl`,`authorizedPayersOnly`,`states`) VALUES (?,?,?,?,?,?,?,?)"

            public override fun bind(
                statement: SQLiteStatement,
                entity: ProviderEntity,
            ) {
                // Bind positions follow the column list in createQuery, from 1 to 8.
                val _tmpid: String? = converters.fromUuid(entity.id)
                if (_tmpid == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, _tmpid)
                }
                statement.bindText(2, entity.canvasId)
                statement.bindText(3, entity.firstName)
                statement.bindText(4, entity.lastName)
                statement.bindText(5, entity.title)
                // avatarUrl is the one optional column: a null url is bound as SQL NULL and read
                // back as null.
                val _tmpavatarUrl: String? = entity.avatarUrl
                if (_tmpavatarUrl == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpavatarUrl)
                }
                // authorizedPayersOnly and states are bound exactly as the entity holds them; no
                // conversion happens here.
                statement.bindText(7, entity.authorizedPayersOnly)
                statement.bindText(8, entity.states)
            }
        }

    /**
     * This is a read-only query run without a transaction. It returns every row, or an empty list
     * when the table is empty.
     */
    public override suspend fun getAll(): List<ProviderEntity> =
        performSuspending(
            db,
            true,
            false,
        ) { _connection ->
            queryProviders(_connection)
        }

    /**
     * The whole list is inserted in one transaction. An id already stored is overwritten, and when
     * the list repeats an id, the later entry is the one kept.
     */
    public override suspend fun insertAll(providers: List<ProviderEntity>) {
        return performSuspending(
            db,
            false,
            true,
        ) { _connection ->
            insertionAdapter.insert(_connection, providers)
        }
    }

    public override suspend fun deleteAll() {
        return performSuspending(
            db,
            false,
            true,
        ) { _connection ->
            executeRaw(_connection)
        }
    }

    // Runs the interface's default delete-then-insert inside one transaction
    public override suspend fun replaceAll(providers: List<ProviderEntity>) {
        // Running inside this transaction makes the inner deleteAll and insertAll commit together
        // or not at all, so the table is never left cleared without the new list.
        return performInTransactionSuspending(
            db,
        ) {
            // super@ProviderDaoImpl calls the interface default, which in turn calls this class's
            // deleteAll and insertAll.
            super@ProviderDaoImpl.replaceAll(providers)
        }
    }

    private fun executeRaw(_connection: SQLiteConnection) {
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM Provider")
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Looks up all eight column indexes by name first, then builds one entity per row in the order
     * the query returns them.
     */
    private fun queryProviders(_connection: SQLiteConnection): List<ProviderEntity> {
        val _sql: String = "SELECT * FROM Provider"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfCanvasId: Int = getColumnIndexOrThrow(_stmt, "canvasId")
            val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
            val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
            val _columnIndexOfAuthorizedPayersOnly: Int = getColumnIndexOrThrow(_stmt, "authorizedPayersOnly")
            val _columnIndexOfStates: Int = getColumnIndexOrThrow(_stmt, "states")
            val _result: MutableList<ProviderEntity> = mutableListOf()
            while (_stmt.step()) {
                // A NULL id, or text for which the converter returns null, stops the whole read
                // with IllegalStateException, and no partial list is returned.
                val _tmpId_: String? = if (_stmt.isNull(_columnIndexOfId)) null else _stmt.getText(_columnIndexOfId)
                val _tmpId: Uuid = converters.toUuid(_tmpId_)
                    ?: error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
                // Only avatarUrl is checked for NULL; the other text columns are read with getText
                // directly.
                val _tmpAvatarUrl: String? =
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) null else _stmt.getText(_columnIndexOfAvatarUrl)
                _result.add(
                    ProviderEntity(
                        id = _tmpId,
                        canvasId = _stmt.getText(_columnIndexOfCanvasId),
                        firstName = _stmt.getText(_columnIndexOfFirstName),
                        lastName = _stmt.getText(_columnIndexOfLastName),
                        title = _stmt.getText(_columnIndexOfTitle),
                        avatarUrl = _tmpAvatarUrl,
                        authorizedPayersOnly = _stmt.getText(_columnIndexOfAuthorizedPayersOnly),
                        states = _stmt.getText(_columnIndexOfStates),
                    ),
                )
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        public fun requiredConverters(): List<KClass<*>> = emptyList()
    }
}
