/*
 * Implements InsuranceDao over a Room database. insertAll writes a list through a nested insert
 * adapter, getAll maps every Insurance row to an InsuranceEntity, and deleteAll clears the table.
 * Each operation passes a private worker to performSuspending, which supplies the connection.
 * replaceAll is overridden to wrap the interface's delete-then-insert in a transaction shared by
 * both inner calls. Every field maps directly to an SQL integer or text value, so no type
 * converters are used.
 */
package app.dao

import app.data.entity.InsuranceEntity
import androidx.room.RoomDatabase
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
class InsuranceDaoImpl(
    private val db: RoomDatabase,
) : InsuranceDao {
    /**
     * Created once per DAO and reused by every insertAll call.
     */
    private val insertionAdapter: EntityInsertAdapter<InsuranceEntity> = InsuranceDaoImpl.InsuranceInsertionAdapter()

    /**
     * Writes the whole list on a writable connection inside a transaction. Because of OR ABORT, a
     * duplicate id throws and the exception leaves this call.
     */
    public override suspend fun insertAll(insurances: List<InsuranceEntity>) {
        return performSuspending(
            db,
            false,
            true,
        ) { _connection ->
            insertInsurances(insurances, _connection)
        }
    }

    public override suspend fun getAll(): List<InsuranceEntity> =
        performSuspending(
            db,
            true,
            false,
        ) { _connection ->
            queryInsurances(_connection)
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
    public override suspend fun replaceAll(insurances: List<InsuranceEntity>) {
        return performInTransactionSuspending(
            db,
        ) {
            // If insertAll throws after deleteAll has run, the transaction rolls back and the old
            // rows remain. Without this wrapper, the table could be left empty.
            super@InsuranceDaoImpl.replaceAll(insurances)
        }
    }

    private fun insertInsurances(
        insurances: List<InsuranceEntity>,
        _connection: SQLiteConnection,
    ) {
        // Each entity in the list is bound and executed in turn, so an empty list inserts nothing.
        insertionAdapter.insert(_connection, insurances)
    }

    private fun executeRaw(_connection: SQLiteConnection) {
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM Insurance")
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    private fun queryInsurances(_connection: SQLiteConnection): List<InsuranceEntity> {
        // The query has no ORDER BY, so row order is not defined; an empty table yields an empty
        // list.
        val _sql: String = "SELECT * FROM Insurance"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfPrimary: Int = getColumnIndexOrThrow(_stmt, "primary")
            val _columnIndexOfInNetwork: Int = getColumnIndexOrThrow(_stmt, "inNetwork")
            val _columnIndexOfRelationship: Int = getColumnIndexOrThrow(_stmt, "relationship")
            val _columnIndexOfPayerId: Int = getColumnIndexOrThrow(_stmt, "payerId")
            val _columnIndexOfMembershipId: Int = getColumnIndexOrThrow(_stmt, "membershipId")
            val _columnIndexOfInsuranceCardFront: Int = getColumnIndexOrThrow(_stmt, "insuranceCardFront")
            val _columnIndexOfInsuranceCardBack: Int = getColumnIndexOrThrow(_stmt, "insuranceCardBack")
            val _result: MutableList<InsuranceEntity> = mutableListOf()
            while (_stmt.step()) {
                val _item: InsuranceEntity
                val _tmpId: Int
                // The id column is read as a 64-bit integer and narrowed to Int, the reverse of
                // the toLong used when binding.
                _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                val _tmpPrimary: Boolean
                // Booleans are stored as 0 or 1; any nonzero value reads as true, so a stored 2
                // also gives true.
                _tmpPrimary = _stmt.getLong(_columnIndexOfPrimary).toInt() != 0
                val _tmpInNetwork: Boolean
                _tmpInNetwork = _stmt.getLong(_columnIndexOfInNetwork).toInt() != 0
                val _tmpRelationship: String
                // The text columns are read with no null checks, so they are treated as non-null.
                _tmpRelationship = _stmt.getText(_columnIndexOfRelationship)
                val _tmpPayerId: String
                _tmpPayerId = _stmt.getText(_columnIndexOfPayerId)
                val _tmpMembershipId: String
                _tmpMembershipId = _stmt.getText(_columnIndexOfMembershipId)
                val _tmpInsuranceCardFront: String
                _tmpInsuranceCardFront = _stmt.getText(_columnIndexOfInsuranceCardFront)
                val _tmpInsuranceCardBack: String
                _tmpInsuranceCardBack = _stmt.getText(_columnIndexOfInsuranceCardBack)
                _item =
                    InsuranceEntity(
                        id = _tmpId,
                        primary = _tmpPrimary,
                        inNetwork = _tmpInNetwork,
                        relationship = _tmpRelationship,
                        payerId = _tmpPayerId,
                        membershipId = _tmpMembershipId,
                        insuranceCardFront = _tmpInsuranceCardFront,
                        insuranceCardBack = _tmpInsuranceCardBack,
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
         * Returns an empty list; this DAO never calls a type converter.
         */
        public fun requiredConverters(): List<KClass<*>> = emptyList()
    }

    /**
     * This nested adapter has no converter calls in bind, so it needs no reference to the DAO
     * instance.
     */
    private class InsuranceInsertionAdapter : EntityInsertAdapter<InsuranceEntity>() {
        /**
         * OR ABORT rejects a row whose key already exists instead of replacing it.
         */
        protected override fun createQuery(): String =
            "INSERT OR ABORT INTO `Insurance` (`id`,`primary`,`inNetwork`,`relationship`,`payerId`,`membershipId`,`insuranceCardFront`,`insuranceCardBack`) VALUES (?,?,?,?,?,?,?,?)"

        public override fun bind(
            statement: SQLiteStatement,
            entity: InsuranceEntity,
        ) {
            // Placeholders are 1-based in the column order of createQuery. primary and inNetwork
            // are bound as 1 for true and 0 for false, so primary=true with inNetwork=false binds
            // 1 and 0.
            statement.bindLong(1, entity.id.toLong())
            val _tmp: Int = if (entity.primary) 1 else 0
            statement.bindLong(2, _tmp.toLong())
            val _tmp_1: Int = if (entity.inNetwork) 1 else 0
            statement.bindLong(3, _tmp_1.toLong())
            statement.bindText(4, entity.relationship)
            statement.bindText(5, entity.payerId)
            statement.bindText(6, entity.membershipId)
            statement.bindText(7, entity.insuranceCardFront)
            statement.bindText(8, entity.insuranceCardBack)
        }
    }
}
