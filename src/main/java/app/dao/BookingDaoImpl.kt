/*
 * Stores and reads bookings in a Room database. insert writes one row with INSERT OR REPLACE,
 * deleteAll clears the table, and getById loads one booking together with its visit reason and
 * provider. Each public suspend method hands a private worker to performSuspending, which supplies
 * the SQLiteConnection that the worker uses. Uuid and date-time fields pass through the shared
 * TypeConverters instance as text, in both directions. getById makes two passes over one
 * statement: the first gathers foreign keys, fillVisitReasons and fillProviders resolve them with
 * batched IN queries, and the second pass builds the result.
 */
package app.dao

import app.common.Uuid
import app.data.entity.BookingEntity
import app.data.entity.BookingWithRelations
import app.data.entity.ProviderEntity
import app.data.entity.VisitReasonEntity
import db.TypeConverters
import datetime.ZonedDateTimeValue as DateTime
import androidx.room.RoomDatabase
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.recursiveFetchArrayMap
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.collection.ArrayMap
import androidx.room.util.performSuspending
import kotlin.reflect.KClass

/**
 * Data-access implementation for bookings; every query, insert and delete runs through i3.a_2.d
 * with the supplied RoomDatabase database.
 */
@Suppress("UNCHECKED_CAST")
class BookingDaoImpl(
    private val db: RoomDatabase,
) : BookingDao {
    /**
     * One converter instance per DAO serves both the insert adapter and the readers, so values are
     * written and parsed by the same object.
     */
    private val converters: TypeConverters = TypeConverters()

    /**
     * The adapter's insert prepares the query from createQuery, calls bind for the entity and
     * executes the statement on the connection it is given.
     */
    private val insertionAdapter: EntityInsertAdapter<BookingEntity> =
        object : EntityInsertAdapter<BookingEntity>() {
            // OR REPLACE means a row whose primary or unique key matches an existing row replaces
            // that row instead of failing. Inserting a booking with an id that is already stored
            // therefore overwrites it.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `Booking` (`id`,`payerId`,`stateId`,`visitReasonId`,`providerId`,`startDate`,`endDate`) VALUES (?,?,?,?,?,?,?)"

            // Placeholders are 1-based and follow the column list in createQuery: 1 id, 2 payerId,
            // 3 stateId, 4 visitReasonId, 5 providerId, 6 startDate, 7 endDate. Each nullable
            // value is bound as SQL NULL when it, or its converted text, is null.
            public override fun bind(
                statement: SQLiteStatement,
                entity: BookingEntity,
            ) {
                val _tmpid: String? = converters.fromUuid(entity.id)
                if (_tmpid == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindText(1, _tmpid)
                }
                val _tmppayerId: String? = entity.payerId
                if (_tmppayerId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmppayerId)
                }
                // stateId is bound with no null branch, so the entity field is non-null and the
                // column always receives text.
                statement.bindText(3, entity.stateId)
                val _tmpvisitReasonId: String? = converters.fromUuid(entity.visitReasonId)
                if (_tmpvisitReasonId == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpvisitReasonId)
                }
                val _tmpproviderId: String? = converters.fromUuid(entity.providerId)
                if (_tmpproviderId == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpproviderId)
                }
                // Dates are stored in the converter's text form, and queryBookingById parses that
                // same text back with toDateTime.
                val _tmpstartDate: String? = converters.fromDateTime(entity.startDate)
                if (_tmpstartDate == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpstartDate)
                }
                val _tmpendDate: String? = converters.fromDateTime(entity.endDate)
                if (_tmpendDate == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpendDate)
                }
            }
        }

    /**
     * Runs on a writable connection inside a transaction: read-only is false and transaction is
     * true.
     */
    public override suspend fun insert(booking: BookingEntity) {
        return performSuspending(
            db,
            false,
            true,
        ) { _connection ->
            insertBooking(booking, _connection)
        }
    }

    /**
     * Read-only but transactional, so the booking query and both relation lookups in
     * queryBookingById run within one transaction. Returns null when no row has this id.
     */
    public override suspend fun getById(id: Uuid): BookingWithRelations? =
        performSuspending(
            db,
            true,
            true,
        ) { _connection ->
            queryBookingById(id, _connection)
        }

    /**
     * Removes every booking row, using a writable connection inside a transaction.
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
     * Fills in place a map whose keys are VisitReason ids, as raw text, and whose values start as
     * null. Matching rows are written back with put, so the caller reads the results from the map
     * it passed in. Keys with no matching row keep their null value, and an empty map returns at
     * once without any query.
     */
    private fun fillVisitReasons(
        _connection: SQLiteConnection,
        _tmpMap: ArrayMap<String, VisitReasonEntity?>,
    ) {
        val __fetchRelationshipVisitReasonAsappDatadataentityVisitReasonEntity: ArrayMap<String, VisitReasonEntity?> = _tmpMap
        if (__fetchRelationshipVisitReasonAsappDatadataentityVisitReasonEntity.isEmpty()) {
            return
        }
        // Large key sets are fetched in chunks that fit the bind-argument limit
        if (__fetchRelationshipVisitReasonAsappDatadataentityVisitReasonEntity.size > 999) {
            // Each smaller map re-enters this method. Because the collection flag is false,
            // recursiveFetchArrayMap copies the filled values back into this map.
            recursiveFetchArrayMap(__fetchRelationshipVisitReasonAsappDatadataentityVisitReasonEntity, false) { _tmpMapNoChecks ->
                fillVisitReasons(_connection, _tmpMapNoChecks as ArrayMap<String, VisitReasonEntity?>)
            }
            return
        }
        val _stringBuilder: StringBuilder = StringBuilder()
        // The order of the selected columns fixes the indexes read below: 0 id, 1 key, 2 name, 3
        // duration.
        _stringBuilder.append("SELECT `id`,`key`,`name`,`duration` FROM `VisitReason` WHERE `id` IN (")
        val _inputSize: Int = __fetchRelationshipVisitReasonAsappDatadataentityVisitReasonEntity.size
        // Appends one comma-separated ? per key; with three keys the query ends in IN (?,?,?).
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        var _argIndex: Int = 1
        // Binding follows the map's key iteration order, so argument n holds the n-th key, and the
        // count equals the placeholders appended above.
        for (_item: String in __fetchRelationshipVisitReasonAsappDatadataentityVisitReasonEntity.keys) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
        }
        try {
            val _columnIndexOfId: Int = getColumnIndex(_stmt, "id")
            // Without an id column no row can be matched to a key, so the map is left unchanged.
            // The finally block still closes the statement.
            if (_columnIndexOfId == -1) {
                return
            }
            while (_stmt.step()) {
                val _tmpKey: String
                _tmpKey = _stmt.getText(_columnIndexOfId)
                // Only keys the caller asked for are overwritten; a returned row whose id text is
                // not already a key is ignored.
                if (__fetchRelationshipVisitReasonAsappDatadataentityVisitReasonEntity.containsKey(_tmpKey)) {
                    val _tmp: VisitReasonEntity?
                    val _tmpId: Uuid
                    val _tmpId_: String?
                    if (_stmt.isNull(0)) {
                        _tmpId_ = null
                    } else {
                        _tmpId_ = _stmt.getText(0)
                    }
                    // If the converter yields null for the id, error throws IllegalStateException,
                    // and the failure propagates out of getById.
                    val _tmpId__TYPE_NULL: Uuid? = converters.toUuid(_tmpId_)
                    if (_tmpId__TYPE_NULL == null) {
                        error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
                    } else {
                        _tmpId = _tmpId__TYPE_NULL
                    }
                    val _tmpKey_: String
                    // key, name and duration are read with no null checks, so these columns are
                    // treated as non-null text.
                    _tmpKey_ = _stmt.getText(1)
                    val _tmpName: String
                    _tmpName = _stmt.getText(2)
                    val _tmpDuration: String
                    _tmpDuration = _stmt.getText(3)
                    _tmp =
                        VisitReasonEntity(
                            id = _tmpId,
                            key = _tmpKey_,
                            name = _tmpName,
                            duration = _tmpDuration,
                        )
                    __fetchRelationshipVisitReasonAsappDatadataentityVisitReasonEntity.put(_tmpKey, _tmp)
                }
            }
        } finally {
            // Closing in finally releases the statement on the normal path, on the early return
            // and when an exception is thrown.
            _stmt.close()
        }
    }

    /**
     * Same pattern as fillVisitReasons, applied to Provider rows. The caller's map of id text to
     * null is filled in place, an empty map skips the query, and more than 999 keys are split into
     * smaller maps that come back through this method.
     */
    private fun fillProviders(
        _connection: SQLiteConnection,
        _tmpMap: ArrayMap<String, ProviderEntity?>,
    ) {
        val __fetchRelationshipProviderAsappDatadataentityProviderEntity: ArrayMap<String, ProviderEntity?> = _tmpMap
        if (__fetchRelationshipProviderAsappDatadataentityProviderEntity.isEmpty()) {
            return
        }
        // Large key sets are fetched in chunks that fit the bind-argument limit
        if (__fetchRelationshipProviderAsappDatadataentityProviderEntity.size > 999) {
            recursiveFetchArrayMap(__fetchRelationshipProviderAsappDatadataentityProviderEntity, false) { _tmpMapNoChecks ->
                fillProviders(_connection, _tmpMapNoChecks as ArrayMap<String, ProviderEntity?>)
            }
            return
        }
        val _stringBuilder: StringBuilder = StringBuilder()
        // The order of the selected columns gives the indexes read below: 0 id, 1 canvasId, 2
        // firstName, 3 lastName, 4 title, 5 avatarUrl, 6 authorizedPayersOnly, 7 states.
        _stringBuilder.append("SELECT `id`,`canvasId`,`firstName`,`lastName`,`title`,`avatarUrl`,`authorizedPayersOnly`,`states` FROM `Provider` WHERE `id` IN (")
        val _inputSize: Int = __fetchRelationshipProviderAsappDatadataentityProviderEntity.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        var _argIndex: Int = 1
        for (_item: String in __fetchRelationshipProviderAsappDatadataentityProviderEntity.keys) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
        }
        try {
            val _columnIndexOfId: Int = getColumnIndex(_stmt, "id")
            if (_columnIndexOfId == -1) {
                return
            }
            while (_stmt.step()) {
                val _tmpKey: String
                _tmpKey = _stmt.getText(_columnIndexOfId)
                if (__fetchRelationshipProviderAsappDatadataentityProviderEntity.containsKey(_tmpKey)) {
                    val _tmp: ProviderEntity?
                    val _tmpId: Uuid
                    val _tmpId_: String?
                    if (_stmt.isNull(0)) {
                        _tmpId_ = null
                    } else {
                        _tmpId_ = _stmt.getText(0)
                    }
                    // A null converted id throws IllegalStateException and aborts the whole
                    // getById call.
                    val _tmpId__TYPE_NULL: Uuid? = converters.toUuid(_tmpId_)
                    if (_tmpId__TYPE_NULL == null) {
                        error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
                    } else {
                        _tmpId = _tmpId__TYPE_NULL
                    }
                    val _tmpCanvasId: String
                    _tmpCanvasId = _stmt.getText(1)
                    val _tmpFirstName: String
                    _tmpFirstName = _stmt.getText(2)
                    val _tmpLastName: String
                    _tmpLastName = _stmt.getText(3)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(4)
                    // avatarUrl is the only provider column checked for NULL; every other column
                    // is read directly with getText.
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(5)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(5)
                    }
                    val _tmpAuthorizedPayersOnly: String
                    // authorizedPayersOnly is read as text rather than as an integer flag, to
                    // match the String parameter of ProviderEntity.
                    _tmpAuthorizedPayersOnly = _stmt.getText(6)
                    val _tmpStates: String
                    _tmpStates = _stmt.getText(7)
                    _tmp =
                        ProviderEntity(
                            id = _tmpId,
                            canvasId = _tmpCanvasId,
                            firstName = _tmpFirstName,
                            lastName = _tmpLastName,
                            title = _tmpTitle,
                            avatarUrl = _tmpAvatarUrl,
                            authorizedPayersOnly = _tmpAuthorizedPayersOnly,
                            states = _tmpStates,
                        )
                    // Replaces the null placeholder stored for this key, which lets
                    // queryBookingById find the provider by the same text.
                    __fetchRelationshipProviderAsappDatadataentityProviderEntity.put(_tmpKey, _tmp)
                }
            }
        } finally {
            // Runs on every path out of the try, including the early return when no id column
            // exists.
            _stmt.close()
        }
    }

    private fun insertBooking(
        booking: BookingEntity,
        _connection: SQLiteConnection,
    ) {
        // The adapter prepares, binds and executes the INSERT OR REPLACE on the connection
        // supplied by performSuspending.
        insertionAdapter.insert(_connection, booking)
    }

    private fun executeRaw(_connection: SQLiteConnection) {
        // A DELETE returns no rows, so a single step runs it to completion; finally closes the
        // statement even if the step throws.
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM Booking")
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Builds at most one BookingWithRelations. The first pass steps through all matching rows only
     * to collect visitReasonId and providerId keys. After reset, the two fill calls resolve those
     * keys, and the second pass steps once and maps the first row. Example: a row with
     * visitReasonId r1 and a NULL providerId gives the visit-reason map {r1: null} and an empty
     * provider map, so only the VisitReason query runs and the result's provider is null.
     */
    private fun queryBookingById(
        id: Uuid,
        _connection: SQLiteConnection,
    ): BookingWithRelations? {
        val _sql: String = "SELECT * FROM Booking WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // The parameter goes through the same converter that bind uses for insert, so the
            // bound text matches the stored id text.
            val _tmp: String? = converters.fromUuid(id)
            if (_tmp == null) {
                _stmt.bindNull(1)
            } else {
                _stmt.bindText(1, _tmp)
            }
            // Indexes are looked up by name because the query uses SELECT *. getColumnIndexOrThrow
            // fails immediately if a column is absent, so no value is read from the wrong
            // position.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfPayerId: Int = getColumnIndexOrThrow(_stmt, "payerId")
            val _columnIndexOfStateId: Int = getColumnIndexOrThrow(_stmt, "stateId")
            val _columnIndexOfVisitReasonId: Int = getColumnIndexOrThrow(_stmt, "visitReasonId")
            val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
            val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
            val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
            // Keys are the raw column text, and each value stays null until a fill method finds a
            // matching row. Putting the same key twice keeps a single entry.
            val _collectionVisitReason: ArrayMap<String, VisitReasonEntity?> = ArrayMap<String, VisitReasonEntity?>()
            val _collectionProvider: ArrayMap<String, ProviderEntity?> = ArrayMap<String, ProviderEntity?>()
            while (_stmt.step()) {
                val _tmpKey: String?
                if (_stmt.isNull(_columnIndexOfVisitReasonId)) {
                    _tmpKey = null
                } else {
                    _tmpKey = _stmt.getText(_columnIndexOfVisitReasonId)
                }
                if (_tmpKey != null) {
                    _collectionVisitReason.put(_tmpKey, null)
                }
                val _tmpKey_: String?
                if (_stmt.isNull(_columnIndexOfProviderId)) {
                    _tmpKey_ = null
                } else {
                    _tmpKey_ = _stmt.getText(_columnIndexOfProviderId)
                }
                if (_tmpKey_ != null) {
                    _collectionProvider.put(_tmpKey_, null)
                }
            }
            // reset rewinds the statement so it can be stepped again. SQLite's reset keeps the
            // bound id, so the second pass repeats the same query.
            _stmt.reset()
            // Must run after the first pass has filled the key sets and before the second pass
            // reads from the filled maps.
            fillVisitReasons(_connection, _collectionVisitReason)
            fillProviders(_connection, _collectionProvider)
            // Only the first row of the second pass is used; an empty result gives null.
            val _result: BookingWithRelations?
            if (_stmt.step()) {
                val _tmpBooking: BookingEntity
                val _tmpId: Uuid
                val _tmpId_: String?
                if (_stmt.isNull(_columnIndexOfId)) {
                    _tmpId_ = null
                } else {
                    _tmpId_ = _stmt.getText(_columnIndexOfId)
                }
                // A null booking id from the converter throws instead of producing an entity.
                val _tmpId__TYPE_NULL: Uuid? = converters.toUuid(_tmpId_)
                if (_tmpId__TYPE_NULL == null) {
                    error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
                } else {
                    _tmpId = _tmpId__TYPE_NULL
                }
                val _tmpPayerId: String?
                if (_stmt.isNull(_columnIndexOfPayerId)) {
                    _tmpPayerId = null
                } else {
                    _tmpPayerId = _stmt.getText(_columnIndexOfPayerId)
                }
                val _tmpStateId: String
                _tmpStateId = _stmt.getText(_columnIndexOfStateId)
                val _tmpVisitReasonId: Uuid?
                val _tmpVisitReasonId_: String?
                if (_stmt.isNull(_columnIndexOfVisitReasonId)) {
                    _tmpVisitReasonId_ = null
                } else {
                    _tmpVisitReasonId_ = _stmt.getText(_columnIndexOfVisitReasonId)
                }
                // The nullable converter results for visitReasonId, providerId and both dates go
                // into the entity unchecked, so these fields may end up null.
                _tmpVisitReasonId = converters.toUuid(_tmpVisitReasonId_)
                val _tmpProviderId: Uuid?
                val _tmpProviderId_: String?
                if (_stmt.isNull(_columnIndexOfProviderId)) {
                    _tmpProviderId_ = null
                } else {
                    _tmpProviderId_ = _stmt.getText(_columnIndexOfProviderId)
                }
                _tmpProviderId = converters.toUuid(_tmpProviderId_)
                val _tmpStartDate: DateTime?
                val _tmpStartDate_: String?
                if (_stmt.isNull(_columnIndexOfStartDate)) {
                    _tmpStartDate_ = null
                } else {
                    _tmpStartDate_ = _stmt.getText(_columnIndexOfStartDate)
                }
                _tmpStartDate = converters.toDateTime(_tmpStartDate_)
                val _tmpEndDate: DateTime?
                val _tmpEndDate_: String?
                if (_stmt.isNull(_columnIndexOfEndDate)) {
                    _tmpEndDate_ = null
                } else {
                    _tmpEndDate_ = _stmt.getText(_columnIndexOfEndDate)
                }
                _tmpEndDate = converters.toDateTime(_tmpEndDate_)
                _tmpBooking =
                    BookingEntity(
                        id = _tmpId,
                        payerId = _tmpPayerId,
                        stateId = _tmpStateId,
                        visitReasonId = _tmpVisitReasonId,
                        providerId = _tmpProviderId,
                        startDate = _tmpStartDate,
                        endDate = _tmpEndDate,
                    )
                // The relation key is read again as raw column text, the same form used in the
                // first pass, so the map lookup uses the same key that was put there.
                val _tmpVisitReasonKey: String?
                if (_stmt.isNull(_columnIndexOfVisitReasonId)) {
                    _tmpVisitReasonKey = null
                } else {
                    _tmpVisitReasonKey = _stmt.getText(_columnIndexOfVisitReasonId)
                }
                val _tmpVisitReason: VisitReasonEntity?
                if (_tmpVisitReasonKey != null) {
                    // Gives null when no VisitReason row had this id, because that key's
                    // placeholder value was never replaced.
                    _tmpVisitReason = _collectionVisitReason.get(_tmpVisitReasonKey)
                } else {
                    _tmpVisitReason = null
                }
                val _tmpProviderKey: String?
                if (_stmt.isNull(_columnIndexOfProviderId)) {
                    _tmpProviderKey = null
                } else {
                    _tmpProviderKey = _stmt.getText(_columnIndexOfProviderId)
                }
                val _tmpProvider: ProviderEntity?
                if (_tmpProviderKey != null) {
                    // Gives null when no Provider row matched, for the same reason as the
                    // visit-reason lookup.
                    _tmpProvider = _collectionProvider.get(_tmpProviderKey)
                } else {
                    _tmpProvider = null
                }
                _result =
                    BookingWithRelations(
                        booking = _tmpBooking,
                        visitReason = _tmpVisitReason,
                        provider = _tmpProvider,
                    )
            } else {
                _result = null
            }
            return _result
        } finally {
            // Closes the statement whether the method returns a result, returns null or throws.
            _stmt.close()
        }
    }

    public companion object {
        /**
         * Returns an empty list because the TypeConverters above are created directly in a field
         * rather than supplied from outside.
         */
        public fun requiredConverters(): List<KClass<*>> = emptyList()
    }
}
