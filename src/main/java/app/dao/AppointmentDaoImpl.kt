package app.dao

import androidx.collection.ArrayMap
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.common.Uuid
import app.data.entity.AppointmentEntity
import app.data.entity.AppointmentWithRelations
import app.data.entity.ProviderEntity
import datetime.ZonedDateTimeValue as ZonedDateTime
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class AppointmentDaoImpl(
  private val __db: RoomDatabase,
) : VisitReasonRepository {
  private val __insertAdapterOfAppointmentEntity_onConflictReplace: EntityInsertAdapter<AppointmentEntity>

  private val __converters: db.TypeConverters = db.TypeConverters()

  init {
    this.__insertAdapterOfAppointmentEntity_onConflictReplace = object : EntityInsertAdapter<AppointmentEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `Appointment` (`id`,`status`,`scheduledAt`,`duration`,`providerId`,`zoomUrl`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AppointmentEntity) {
        val _tmp: String? = __converters.uuidToString(entity.id)
        if (_tmp == null) {
          statement.bindNull(1)
        } else {
          statement.bindText(1, _tmp)
        }
        statement.bindText(2, entity.status)
        val _tmp_1: String? = __converters.zonedDateTimeToString(entity.scheduledAt)
        if (_tmp_1 == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmp_1)
        }
        statement.bindText(4, entity.duration)
        val _tmp_2: String? = __converters.uuidToString(entity.providerId)
        if (_tmp_2 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp_2)
        }
        statement.bindText(6, entity.zoomUrl)
      }
    }
  }

  private val __insertAdapterOfAppointmentEntity_onConflictAbort: EntityInsertAdapter<AppointmentEntity> = object : EntityInsertAdapter<AppointmentEntity>() {
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `Appointment` (`id`,`status`,`scheduledAt`,`duration`,`providerId`,`zoomUrl`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AppointmentEntity) {
      val _tmp: String? = __converters.uuidToString(entity.id)
      if (_tmp == null) {
        statement.bindNull(1)
      } else {
        statement.bindText(1, _tmp)
      }
      statement.bindText(2, entity.status)
      val _tmp_1: String? = __converters.zonedDateTimeToString(entity.scheduledAt)
      if (_tmp_1 == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmp_1)
      }
      statement.bindText(4, entity.duration)
      val _tmp_2: String? = __converters.uuidToString(entity.providerId)
      if (_tmp_2 == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmp_2)
      }
      statement.bindText(6, entity.zoomUrl)
    }
  }

  private fun __fetchRelationshipProviderAsappDatabaseProviderEntity(_connection: SQLiteConnection, _map: ArrayMap<String, ProviderEntity?>) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Large key sets are fetched in chunks to stay within SQLite's bind-argument limit.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, false) { _tmpMap ->
        __fetchRelationshipProviderAsappDatabaseProviderEntity(_connection, _tmpMap)
      }
      return
    }
    val _sql: String = buildString {
      append("SELECT `id`,`canvasId`,`firstName`,`lastName`,`title`,`avatarUrl`,`authorizedPayersOnly`,`states` FROM `Provider` WHERE `id` IN (")
      val _inputSize: Int = __mapKeySet.size
      appendPlaceholders(this, _inputSize)
      append(")")
    }
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey: String = _stmt.getText(_itemKeyIndex)
        if (_tmpKey in _map) {
          val _tmpDestination: ProviderEntity
          val _tmpId: Uuid
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          val _tmp_1: Uuid? = __converters.stringToUuid(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
          } else {
            _tmpId = _tmp_1
          }
          val _tmpCanvasId: String
          _tmpCanvasId = _stmt.getText(1)
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(2)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(3)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(4)
          val _tmpAvatarUrl: String?
          if (_stmt.isNull(5)) {
            _tmpAvatarUrl = null
          } else {
            _tmpAvatarUrl = _stmt.getText(5)
          }
          val _tmpAuthorizedPayersOnly: String
          _tmpAuthorizedPayersOnly = _stmt.getText(6)
          val _tmpStates: String
          _tmpStates = _stmt.getText(7)
          _tmpDestination = ProviderEntity(_tmpId,_tmpCanvasId,_tmpFirstName,_tmpLastName,_tmpTitle,_tmpAvatarUrl,_tmpAuthorizedPayersOnly,_tmpStates)
          _map[_tmpKey] = _tmpDestination
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM Appointment"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getAll(): List<AppointmentWithRelations> {
    val _sql: String = "SELECT * FROM Appointment ORDER BY scheduledAt DESC"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfScheduledAt: Int = getColumnIndexOrThrow(_stmt, "scheduledAt")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfZoomUrl: Int = getColumnIndexOrThrow(_stmt, "zoomUrl")
        val _collectionProvider: ArrayMap<String, ProviderEntity?> = ArrayMap<String, ProviderEntity?>()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfProviderId)
          _collectionProvider[_tmpKey] = null
        }
        _stmt.reset()
        __fetchRelationshipProviderAsappDatabaseProviderEntity(_connection, _collectionProvider)
        val _result: MutableList<AppointmentWithRelations> = mutableListOf<AppointmentWithRelations>()
        while (_stmt.step()) {
          val _item: AppointmentWithRelations
          val _tmpAppointment: AppointmentEntity
          val _tmpId: Uuid
          val _tmpId_1: String?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId_1 = null
          } else {
            _tmpId_1 = _stmt.getText(_columnIndexOfId)
          }
          val _tmp_1: Uuid? = __converters.stringToUuid(_tmpId_1)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
          } else {
            _tmpId = _tmp_1
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpScheduledAt: ZonedDateTime
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfScheduledAt)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfScheduledAt)
          }
          val _tmp_3: ZonedDateTime? = __converters.stringToZonedDateTime(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'com.renletro.core.time.ZonedDateTime', but it was NULL.")
          } else {
            _tmpScheduledAt = _tmp_3
          }
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpProviderId: Uuid
          val _tmpProviderId_1: String?
          if (_stmt.isNull(_columnIndexOfProviderId)) {
            _tmpProviderId_1 = null
          } else {
            _tmpProviderId_1 = _stmt.getText(_columnIndexOfProviderId)
          }
          val _tmp_4: Uuid? = __converters.stringToUuid(_tmpProviderId_1)
          if (_tmp_4 == null) {
            error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
          } else {
            _tmpProviderId = _tmp_4
          }
          val _tmpZoomUrl: String
          _tmpZoomUrl = _stmt.getText(_columnIndexOfZoomUrl)
          _tmpAppointment = AppointmentEntity(_tmpId,_tmpStatus,_tmpScheduledAt,_tmpDuration,_tmpProviderId,_tmpZoomUrl)
          val _tmpProvider: ProviderEntity
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfProviderId)
          _tmpProvider = _collectionProvider[_tmpKey_1] ?: error("Relationship item 'provider' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'providerId' and entityColumn named 'id'.")
          _item = AppointmentWithRelations(_tmpAppointment,_tmpProvider)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun replaceAll(v: List<AppointmentEntity>): Unit = performInTransactionSuspending(__db) {
    super@AppointmentDaoImpl.replaceAll(v)
  }

  public override suspend fun insertAll(v: List<AppointmentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAppointmentEntity_onConflictAbort.insert(_connection, v)
  }

  public override fun observeAll(): Flow<List<AppointmentWithRelations>> {
    val _sql: String = "SELECT * FROM Appointment ORDER BY scheduledAt DESC"
    return createFlow(__db, true, arrayOf("Provider","Appointment")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfScheduledAt: Int = getColumnIndexOrThrow(_stmt, "scheduledAt")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfZoomUrl: Int = getColumnIndexOrThrow(_stmt, "zoomUrl")
        val _collectionProvider: ArrayMap<String, ProviderEntity?> = ArrayMap<String, ProviderEntity?>()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfProviderId)
          _collectionProvider[_tmpKey] = null
        }
        _stmt.reset()
        __fetchRelationshipProviderAsappDatabaseProviderEntity(_connection, _collectionProvider)
        val _result: MutableList<AppointmentWithRelations> = mutableListOf<AppointmentWithRelations>()
        while (_stmt.step()) {
          val _item: AppointmentWithRelations
          val _tmpAppointment: AppointmentEntity
          val _tmpId: Uuid
          val _tmpId_1: String?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId_1 = null
          } else {
            _tmpId_1 = _stmt.getText(_columnIndexOfId)
          }
          val _tmp_1: Uuid? = __converters.stringToUuid(_tmpId_1)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
          } else {
            _tmpId = _tmp_1
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpScheduledAt: ZonedDateTime
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfScheduledAt)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfScheduledAt)
          }
          val _tmp_3: ZonedDateTime? = __converters.stringToZonedDateTime(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'com.renletro.core.time.ZonedDateTime', but it was NULL.")
          } else {
            _tmpScheduledAt = _tmp_3
          }
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpProviderId: Uuid
          val _tmpProviderId_1: String?
          if (_stmt.isNull(_columnIndexOfProviderId)) {
            _tmpProviderId_1 = null
          } else {
            _tmpProviderId_1 = _stmt.getText(_columnIndexOfProviderId)
          }
          val _tmp_4: Uuid? = __converters.stringToUuid(_tmpProviderId_1)
          if (_tmp_4 == null) {
            error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
          } else {
            _tmpProviderId = _tmp_4
          }
          val _tmpZoomUrl: String
          _tmpZoomUrl = _stmt.getText(_columnIndexOfZoomUrl)
          _tmpAppointment = AppointmentEntity(_tmpId,_tmpStatus,_tmpScheduledAt,_tmpDuration,_tmpProviderId,_tmpZoomUrl)
          val _tmpProvider: ProviderEntity
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfProviderId)
          _tmpProvider = _collectionProvider[_tmpKey_1] ?: error("Relationship item 'provider' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'providerId' and entityColumn named 'id'.")
          _item = AppointmentWithRelations(_tmpAppointment,_tmpProvider)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Uuid): AppointmentWithRelations? {
    val _sql: String = "SELECT * FROM Appointment WHERE id = ?"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String? = __converters.uuidToString(id)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfScheduledAt: Int = getColumnIndexOrThrow(_stmt, "scheduledAt")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfZoomUrl: Int = getColumnIndexOrThrow(_stmt, "zoomUrl")
        val _collectionProvider: ArrayMap<String, ProviderEntity?> = ArrayMap<String, ProviderEntity?>()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfProviderId)
          _collectionProvider[_tmpKey] = null
        }
        _stmt.reset()
        __fetchRelationshipProviderAsappDatabaseProviderEntity(_connection, _collectionProvider)
        val _result: AppointmentWithRelations?
        if (_stmt.step()) {
          val _tmpAppointment: AppointmentEntity
          val _tmpId_1: Uuid
          val _tmpId_2: String?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId_2 = null
          } else {
            _tmpId_2 = _stmt.getText(_columnIndexOfId)
          }
          val _tmp_1: Uuid? = __converters.stringToUuid(_tmpId_2)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
          } else {
            _tmpId_1 = _tmp_1
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpScheduledAt: ZonedDateTime
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfScheduledAt)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfScheduledAt)
          }
          val _tmp_3: ZonedDateTime? = __converters.stringToZonedDateTime(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'com.renletro.core.time.ZonedDateTime', but it was NULL.")
          } else {
            _tmpScheduledAt = _tmp_3
          }
          val _tmpDuration: String
          _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          val _tmpProviderId: Uuid
          val _tmpProviderId_1: String?
          if (_stmt.isNull(_columnIndexOfProviderId)) {
            _tmpProviderId_1 = null
          } else {
            _tmpProviderId_1 = _stmt.getText(_columnIndexOfProviderId)
          }
          val _tmp_4: Uuid? = __converters.stringToUuid(_tmpProviderId_1)
          if (_tmp_4 == null) {
            error("Expected NON-NULL 'com.renletro.core.types.Uuid', but it was NULL.")
          } else {
            _tmpProviderId = _tmp_4
          }
          val _tmpZoomUrl: String
          _tmpZoomUrl = _stmt.getText(_columnIndexOfZoomUrl)
          _tmpAppointment = AppointmentEntity(_tmpId_1,_tmpStatus,_tmpScheduledAt,_tmpDuration,_tmpProviderId,_tmpZoomUrl)
          val _tmpProvider: ProviderEntity
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfProviderId)
          _tmpProvider = _collectionProvider[_tmpKey_1] ?: error("Relationship item 'provider' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'providerId' and entityColumn named 'id'.")
          _result = AppointmentWithRelations(_tmpAppointment,_tmpProvider)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insert(entity: AppointmentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAppointmentEntity_onConflictReplace.insert(_connection, entity)
  }

  @Generated
  public companion object {
    @JvmStatic
    public fun requiredConverters(): List<KClass<*>> = emptyList()
  }
}
