/*
 * Maps PatientEntity to the Patient table through Room's connection API. Each public call runs one
 * block through performSuspending, and the private helpers prepare a statement, step it and close
 * it in finally. The id and birthday pass through TypeConverters as text, and every other column
 * is bound and read as plain text. insert and deleteAll run as writes inside a transaction, while
 * get is a read-only query that builds at most one entity.
 */
package app.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.common.Uuid
import app.data.entity.PatientEntity
import db.TypeConverters
import kotlin.reflect.KClass
import kotlinx.datetime.LocalDate

/**
 * Data-access implementation for the Patient table, read as a single row through get().
 */
class PatientDaoImpl(
    private val db: RoomDatabase,
) : PatientDao {
    /**
     * One converter instance serves both the insert adapter and the query, so the text written for
     * a Uuid or LocalDate is read back by the same rules.
     */
    private val converters: TypeConverters = TypeConverters()

    /**
     * INSERT OR REPLACE: saving the patient again overwrites the row with the same id.
     */
    private val insertionAdapter: EntityInsertAdapter<PatientEntity> =
        object : EntityInsertAdapter<PatientEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `Patient` (`id`,`email`,`firstName`,`lastName`,`birthday`,`gender`,`phoneNumber`,`addressFirstLine`,`addressSecondLine`,`addressZipCode`,`addressCity`,`addressAdministrativeArea`,`addressCountry`,`avatarUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            public override fun bind(
                statement: SQLiteStatement,
                entity: PatientEntity,
            ) {
                // Bind positions 1 to 14 follow the column list in createQuery, so adding or
                // moving a column means changing both together.
                val _tmpid: String? = converters.fromUuid(entity.id)
                if (_tmpid == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, _tmpid)
                }
                // These fields are bound directly, with no null branch, because the entity types
                // them as non-null strings.
                statement.bindText(2, entity.email)
                statement.bindText(3, entity.firstName)
                statement.bindText(4, entity.lastName)
                // The birthday is stored in the converter's text form. A null result is bound as
                // SQL NULL, and queryPatient fails on that when reading the row back.
                val _tmpbirthday: String? = converters.fromLocalDate(entity.birthday)
                if (_tmpbirthday == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpbirthday)
                }
                statement.bindText(6, entity.gender)
                statement.bindText(7, entity.phoneNumber)
                statement.bindText(8, entity.addressFirstLine)
                statement.bindText(9, entity.addressSecondLine)
                statement.bindText(10, entity.addressZipCode)
                statement.bindText(11, entity.addressCity)
                statement.bindText(12, entity.addressAdministrativeArea)
                statement.bindText(13, entity.addressCountry)
                statement.bindText(14, entity.avatarUrl)
            }
        }

    /**
     * Only the first row is read; an empty table gives null.
     */
    public override suspend fun get(): PatientEntity? =
        performSuspending(
            db,
            true,
            false,
        ) { _connection ->
            queryPatient(_connection)
        }

    /**
     * Because the statement is INSERT OR REPLACE, saving a patient whose id is already stored
     * overwrites that row, so insert is also how the patient gets updated.
     */
    public override suspend fun insert(patient: PatientEntity) {
        // The flags passed are not read-only and run inside a transaction.
        return performSuspending(
            db,
            false,
            true,
        ) { _connection ->
            insertionAdapter.insert(_connection, patient)
        }
    }

    /**
     * Removes every patient row, so get returns null until the next insert.
     */
    public override suspend fun deleteAll() {
        return performSuspending(
            db,
            false,
            true,
        ) { _connection ->
            executeRaw(_connection)
        }
    }

    /**
     * The finally block closes the statement even when step throws.
     */
    private fun executeRaw(_connection: SQLiteConnection) {
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM Patient")
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Column indexes are looked up by name before any row is stepped, so a missing column throws
     * before anything is read.
     */
    private fun queryPatient(_connection: SQLiteConnection): PatientEntity? {
        val _sql: String = "SELECT * FROM Patient LIMIT 1"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
            val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
            val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
            val _columnIndexOfBirthday: Int = getColumnIndexOrThrow(_stmt, "birthday")
            val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
            val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
            val _columnIndexOfAddressFirstLine: Int = getColumnIndexOrThrow(_stmt, "addressFirstLine")
            val _columnIndexOfAddressSecondLine: Int = getColumnIndexOrThrow(_stmt, "addressSecondLine")
            val _columnIndexOfAddressZipCode: Int = getColumnIndexOrThrow(_stmt, "addressZipCode")
            val _columnIndexOfAddressCity: Int = getColumnIndexOrThrow(_stmt, "addressCity")
            val _columnIndexOfAddressAdministrativeArea: Int = getColumnIndexOrThrow(_stmt, "addressAdministrativeArea")
            val _columnIndexOfAddressCountry: Int = getColumnIndexOrThrow(_stmt, "addressCountry")
            val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
            // When step returns false the table is empty, so null is returned; the finally block
            // still closes the statement.
            if (!_stmt.step()) {
                return null
            }
            // The id is read as nullable text and converted. A NULL column, or text for which the
            // converter returns null, ends the read with IllegalStateException through error.
            val _tmpId_: String? = if (_stmt.isNull(_columnIndexOfId)) null else _stmt.getText(_columnIndexOfId)
            val _tmpId: Uuid = converters.toUuid(_tmpId_)
                ?: error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
            // The birthday follows the same rule as the id: a NULL column or a null conversion
            // ends the read with IllegalStateException.
            val _tmpBirthday_: String? =
                if (_stmt.isNull(_columnIndexOfBirthday)) null else _stmt.getText(_columnIndexOfBirthday)
            val _tmpBirthday: LocalDate = converters.toLocalDate(_tmpBirthday_)
                ?: error("Expected NON-NULL 'kotlinx.datetime.LocalDate', but it was NULL.")
            // The remaining columns are read with getText directly, matching the non-null text
            // bound on insert.
            return PatientEntity(
                id = _tmpId,
                email = _stmt.getText(_columnIndexOfEmail),
                firstName = _stmt.getText(_columnIndexOfFirstName),
                lastName = _stmt.getText(_columnIndexOfLastName),
                birthday = _tmpBirthday,
                gender = _stmt.getText(_columnIndexOfGender),
                phoneNumber = _stmt.getText(_columnIndexOfPhoneNumber),
                addressFirstLine = _stmt.getText(_columnIndexOfAddressFirstLine),
                addressSecondLine = _stmt.getText(_columnIndexOfAddressSecondLine),
                addressZipCode = _stmt.getText(_columnIndexOfAddressZipCode),
                addressCity = _stmt.getText(_columnIndexOfAddressCity),
                addressAdministrativeArea = _stmt.getText(_columnIndexOfAddressAdministrativeArea),
                addressCountry = _stmt.getText(_columnIndexOfAddressCountry),
                avatarUrl = _stmt.getText(_columnIndexOfAvatarUrl),
            )
        } finally {
            _stmt.close()
        }
    }

    /**
     * Returns an empty list, so no converter class is named as required; the converters used here
     * are created by this class itself.
     */
    public companion object {
        public fun requiredConverters(): List<KClass<*>> = emptyList()
    }
}
