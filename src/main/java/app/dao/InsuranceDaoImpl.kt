package app.dao

import app.data.entity.InsuranceEntity
import d3.q_2
import d3.e_2
import m3.b_2
import m3.d_2
import i3.a_2
import i3.j_2

/**
 * Data-access implementation for insurance records.
 */
@Suppress("UNCHECKED_CAST")
class InsuranceDaoImpl(
    private val db: q_2,
) : InsuranceDao {
    private val insertionAdapter: e_2<InsuranceEntity> = InsuranceDaoImpl.InsuranceInsertionAdapter()

    public override suspend fun insertAll(insurances: List<InsuranceEntity>) {
        return a_2.d(
            db,
            false,
            true,
        ) { _connection ->
            insertInsurances(insurances, _connection)
        }
    }

    public override suspend fun getAll(): List<InsuranceEntity> =
        a_2.d(
            db,
            true,
            false,
        ) { _connection ->
            queryInsurances(_connection)
        }

    public override suspend fun deleteAll() {
        return a_2.d(
            db,
            false,
            true,
        ) { _connection ->
            executeRaw(_connection)
        }
    }

    // Runs the interface's default delete-then-insert inside one transaction
    public override suspend fun replaceAll(insurances: List<InsuranceEntity>) {
        // a_2.c wraps delete and insert in a single transaction, so a failed insert rolls back the
        // delete as well.
        return a_2.c(
            db,
        ) {
            super@InsuranceDaoImpl.replaceAll(insurances)
        }
    }

    private fun insertInsurances(
        insurances: List<InsuranceEntity>,
        _connection: b_2,
    ) {
        // Batch insert of the whole list through the shared adapter. An empty list inserts
        // nothing.
        insertionAdapter.c(_connection, insurances)
    }

    private fun executeRaw(_connection: b_2) {
        val _stmt: d_2 = _connection.z2("DELETE FROM Insurance")
        try {
            _stmt.s2()
        } finally {
            _stmt.close()
        }
    }

    private fun queryInsurances(_connection: b_2): List<InsuranceEntity> {
        val _sql: String = "SELECT * FROM Insurance"
        val _stmt: d_2 = _connection.z2(_sql)
        try {
            val _columnIndexOfId: Int = j_2.d(_stmt, "id")
            val _columnIndexOfPrimary: Int = j_2.d(_stmt, "primary")
            val _columnIndexOfInNetwork: Int = j_2.d(_stmt, "inNetwork")
            val _columnIndexOfRelationship: Int = j_2.d(_stmt, "relationship")
            val _columnIndexOfPayerId: Int = j_2.d(_stmt, "payerId")
            val _columnIndexOfMembershipId: Int = j_2.d(_stmt, "membershipId")
            val _columnIndexOfInsuranceCardFront: Int = j_2.d(_stmt, "insuranceCardFront")
            val _columnIndexOfInsuranceCardBack: Int = j_2.d(_stmt, "insuranceCardBack")
            val _result: MutableList<InsuranceEntity> = mutableListOf()
            while (_stmt.s2()) {
                val _item: InsuranceEntity
                val _tmpId: Int
                // id is stored as a 64-bit integer and narrowed with toInt(), so values outside
                // the Int range wrap around.
                _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                val _tmpPrimary: Boolean
                // Booleans are stored as 0 or 1, and any non-zero value reads as true.
                _tmpPrimary = _stmt.getLong(_columnIndexOfPrimary).toInt() != 0
                val _tmpInNetwork: Boolean
                _tmpInNetwork = _stmt.getLong(_columnIndexOfInNetwork).toInt() != 0
                val _tmpRelationship: String
                _tmpRelationship = _stmt.x1(_columnIndexOfRelationship)
                val _tmpPayerId: String
                _tmpPayerId = _stmt.x1(_columnIndexOfPayerId)
                val _tmpMembershipId: String
                _tmpMembershipId = _stmt.x1(_columnIndexOfMembershipId)
                val _tmpInsuranceCardFront: String
                _tmpInsuranceCardFront = _stmt.x1(_columnIndexOfInsuranceCardFront)
                val _tmpInsuranceCardBack: String
                _tmpInsuranceCardBack = _stmt.x1(_columnIndexOfInsuranceCardBack)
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
        public fun empty(): List<Any> = emptyList()
    }

    /**
     * Binds the eight Insurance columns in placeholder order. The booleans become 1 or 0, and the
     * text columns are bound without null checks.
     */
    private class InsuranceInsertionAdapter : e_2<InsuranceEntity>() {
        protected override fun b(): String =
            "INSERT OR ABORT INTO `Insurance` (`id`,`primary`,`inNetwork`,`relationship`,`payerId`,`membershipId`,`insuranceCardFront`,`insuranceCardBack`) VALUES (?,?,?,?,?,?,?,?)"

        public override fun a(
            statement: d_2,
            entity: InsuranceEntity,
        ) {
            statement.E(1, entity.id.toLong())
            val _tmp: Int = if (entity.primary) 1 else 0
            statement.E(2, _tmp.toLong())
            val _tmp_1: Int = if (entity.inNetwork) 1 else 0
            statement.E(3, _tmp_1.toLong())
            statement.W0(4, entity.relationship)
            statement.W0(5, entity.payerId)
            statement.W0(6, entity.membershipId)
            statement.W0(7, entity.insuranceCardFront)
            statement.W0(8, entity.insuranceCardBack)
        }
    }
}
