/*
 * Reads and writes visit-reason rows in the VisitReason table for Room, converting each row's id
 * between Uuid and text through the converters instance. insertAll binds every entity through
 * insertAdapter, getAll reads all rows back into entities, and deleteAll empties the table.
 * replaceAllInTransaction runs the interface's delete-then-insert sequence inside one transaction,
 * so a failing insert also undoes the deletion.
 */
package app.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.common.Uuid
import db.TypeConverters
import app.data.entity.VisitReasonEntity
import kotlin.reflect.KClass

class VisitReasonDao(__db: RoomDatabase) : VisitReasonDataSource {
    private val converters: TypeConverters = TypeConverters()

    private val db: RoomDatabase = __db

    private val insertAdapter: EntityInsertAdapter<VisitReasonEntity> =
        object : EntityInsertAdapter<VisitReasonEntity>() {
            // OR ABORT makes a constraint conflict fail the statement, so insertAll throws when it
            // reaches such a row.
            override fun createQuery(): String =
                "INSERT OR ABORT INTO `VisitReason` (`id`,`key`,`name`,`duration`) VALUES (?,?,?,?)"

            // The id goes through converters.fromUuid. A null result is bound as NULL; otherwise
            // the returned text is bound. key, name and duration are bound as text unchanged.
            override fun bind(statement: SQLiteStatement, entity: VisitReasonEntity) {
                val id: String? = converters.fromUuid(entity.id)
                if (id == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, id)
                }
                statement.bindText(2, entity.key)
                statement.bindText(3, entity.name)
                statement.bindText(4, entity.duration)
            }
        }

    override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM VisitReason")
        try {
            statement.step()
        } finally {
            statement.close()
        }
    }

    override suspend fun getAll(): List<VisitReasonEntity> = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM VisitReason")
        try {
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val keyIndex = getColumnIndexOrThrow(statement, "key")
            val nameIndex = getColumnIndexOrThrow(statement, "name")
            val durationIndex = getColumnIndexOrThrow(statement, "duration")
            val result = ArrayList<VisitReasonEntity>()
            while (statement.step()) {
                val idText: String? = if (statement.isNull(idIndex)) null else statement.getText(idIndex)
                // If a row's id is NULL, or converters.toUuid returns null for its text, the whole
                // read stops with IllegalStateException and no list is returned.
                val id: Uuid = converters.toUuid(idText)
                    ?: throw IllegalStateException("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
                val key = statement.getText(keyIndex)
                val name = statement.getText(nameIndex)
                val duration = statement.getText(durationIndex)
                result.add(VisitReasonEntity(id, key, name, duration))
            }
            // An empty table yields an empty list, never null.
            result
        } finally {
            statement.close()
        }
    }

    override suspend fun replaceAllInTransaction(list: List<VisitReasonEntity>): Unit =
        performInTransactionSuspending(db) {
            // Calls the interface's default body, deleteAll and then insertAll. Wrapping that call
            // here makes both steps one transaction.
            super@VisitReasonDao.replaceAllInTransaction(list)
        }

    override suspend fun insertAll(list: List<VisitReasonEntity>): Unit = performSuspending(db, false, true) { connection ->
        insertAdapter.insert(connection, list)
    }

    companion object {
        fun requiredConverters(): List<KClass<*>> = emptyList()
    }
}
