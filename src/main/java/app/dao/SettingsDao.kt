/*
 * Stores and reads a single settings record in the Settings table through Room's connection API.
 * insert binds an entity through insertAdapter and writes it with INSERT OR REPLACE, get reads
 * back the first row and rebuilds the entity, and deleteAll clears the table. Each method does its
 * work inside performSuspending: get runs read-only, and the two writers run inside a transaction.
 */
package app.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.data.entity.SettingsEntity
import kotlin.reflect.KClass

class SettingsDao(__db: RoomDatabase) : SettingsDataSource {
    private val db: RoomDatabase = __db

    /**
     * Each SettingsEntity is written with INSERT OR REPLACE, so a row that breaks a unique
     * constraint replaces the existing row instead of making the insert fail.
     */
    private val insertAdapter: EntityInsertAdapter<SettingsEntity> =
        object : EntityInsertAdapter<SettingsEntity>() {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `Settings` (`id`,`hasEnabledBiometricId`,`hasSeenJoinCallTutorial`,`hasSeenDocumentsTutorial`) VALUES (?,?,?,?)"

            // Parameters are bound by position, 1 to 4, in the column order of the query above.
            // Reordering only one side would write values into the wrong columns.
            override fun bind(statement: SQLiteStatement, entity: SettingsEntity) {
                statement.bindLong(1, entity.id)
                // Booleans are stored as 0/1; a missing value stays NULL.
                val hasEnabledBiometricId: Int? = entity.hasEnabledBiometricId?.let { if (it) 1 else 0 }
                if (hasEnabledBiometricId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindLong(2, hasEnabledBiometricId.toLong())
                }
                // The two tutorial flags are non-null, so each is always bound as 1 or 0.
                statement.bindLong(3, (if (entity.hasSeenJoinCallTutorial) 1 else 0).toLong())
                statement.bindLong(4, (if (entity.hasSeenDocumentsTutorial) 1 else 0).toLong())
            }
        }

    override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM Settings")
        try {
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Returns null when the table is empty; otherwise it returns the first row the query yields.
     */
    override suspend fun get(): SettingsEntity? = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM Settings LIMIT 1")
        try {
            // Indices are looked up before stepping, so a missing column throws at once instead of
            // reading the wrong column.
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val hasEnabledBiometricIdIndex = getColumnIndexOrThrow(statement, "hasEnabledBiometricId")
            val hasSeenJoinCallTutorialIndex = getColumnIndexOrThrow(statement, "hasSeenJoinCallTutorial")
            val hasSeenDocumentsTutorialIndex = getColumnIndexOrThrow(statement, "hasSeenDocumentsTutorial")
            if (statement.step()) {
                val id = statement.getLong(idIndex)
                val hasEnabledBiometricIdValue: Int? = if (statement.isNull(hasEnabledBiometricIdIndex)) {
                    null
                } else {
                    statement.getLong(hasEnabledBiometricIdIndex).toInt()
                }
                // Decodes three states: NULL gives null, 0 gives false, and any other value, such
                // as 1, gives true.
                val hasEnabledBiometricId: Boolean? = hasEnabledBiometricIdValue?.let { it != 0 }
                val hasSeenJoinCallTutorial = statement.getLong(hasSeenJoinCallTutorialIndex).toInt() != 0
                val hasSeenDocumentsTutorial = statement.getLong(hasSeenDocumentsTutorialIndex).toInt() != 0
                SettingsEntity(id, hasEnabledBiometricId, hasSeenJoinCallTutorial, hasSeenDocumentsTutorial)
            } else {
                null
            }
        } finally {
            statement.close()
        }
    }

    override suspend fun insert(settings: SettingsEntity): Unit = performSuspending(db, false, true) { connection ->
        insertAdapter.insert(connection, settings)
    }

    companion object {
        fun requiredConverters(): List<KClass<*>> = emptyList()
    }
}
