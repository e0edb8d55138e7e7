/*
 * Defines the Room database subclass for eight tables (Appointment, Booking, Conversation,
 * Insurance, Patient, Provider, Settings, VisitReason) and supplies the pieces Room asks for when
 * it opens it. Room calls createOpenDelegate to get a delegate that creates the tables on a fresh
 * file, writes the identity hash, checks every table's columns and indices against what is on
 * disk, and starts change tracking on each open. createInvalidationTracker and clearAllTables name
 * the same eight tables, so change notifications and clearing cover the same set. Each DAO getter
 * returns a lazily built implementation that is made once from this database instance and reused
 * after that.
 */
package com.renletro.healthcare.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.dao.AppointmentDaoImpl
import app.dao.BookingDao
import app.dao.BookingDaoImpl
import app.dao.ConversationDao
import app.dao.ConversationDaoImpl
import app.dao.InsuranceDao
import app.dao.InsuranceDaoImpl
import app.dao.PatientDao
import app.dao.PatientDaoImpl
import app.dao.ProviderDao
import app.dao.ProviderDaoImpl
import app.dao.SettingsDao
import app.dao.SettingsDataSource
import app.dao.VisitReasonDao
import app.dao.VisitReasonDataSource
import app.dao.VisitReasonRepository
import kotlin.collections.listOf
import kotlin.reflect.KClass

/**
 * Each of the eight table names appears in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables. Adding or renaming a table means changing all five
 * together. Otherwise validation fails on open, changes to that table go unobserved, or clearing
 * skips it.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class HealthcareDatabase_Impl : HealthcareDatabase() {
  /**
   * Each lazy field builds its DAO on the first getter call and keeps that object for the life of
   * this database instance. Kotlin's default lazy mode synchronizes that first build, so callers
   * on different threads receive the same instance.
   */
  private val appointmentDaoLazy: Lazy<AppointmentDaoImpl> = lazy { createAppointmentDao(this) }

  private val bookingDaoLazy: Lazy<BookingDaoImpl> = lazy { createBookingDao(this) }

  private val conversationDaoLazy: Lazy<ConversationDaoImpl> = lazy { createConversationDao(this) }

  private val insuranceDaoLazy: Lazy<InsuranceDaoImpl> = lazy { createInsuranceDao(this) }

  private val patientDaoLazy: Lazy<PatientDaoImpl> = lazy { createPatientDao(this) }

  private val providerDaoLazy: Lazy<ProviderDaoImpl> = lazy { createProviderDao(this) }

  /**
   * Unlike the six fields above, these two hold the classes SettingsDao and VisitReasonDao
   * themselves. Their getters hand them out as SettingsDataSource and VisitReasonDataSource.
   */
  private val settingsDaoLazy: Lazy<SettingsDao> = lazy { createSettingsDao(this) }

  private val visitReasonDaoLazy: Lazy<VisitReasonDao> = lazy { createVisitReasonDao(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version. The second is the identity hash that
    // createAllTables also stores in room_master_table, which lets Room tell on a later open
    // whether the file was built for this schema. The third is the legacy form of that hash.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "84eb829dde3531d9908165f6c05afc24", "f32e8d8416be1c6325f8cc4914ba3acb") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every statement uses IF NOT EXISTS, so running this on a file that already has some of
        // the tables only adds the missing ones. Columns written here without NOT NULL must appear
        // with notNull false in onValidateSchema, or the next validation reports a mismatch.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Appointment` (`id` TEXT NOT NULL, `status` TEXT NOT NULL, `scheduledAt` TEXT NOT NULL, `duration` TEXT NOT NULL, `providerId` TEXT NOT NULL, `zoomUrl` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // This is a non-unique index on scheduledAt. Its name, column and ascending order must
        // match the TableInfo.Index built for Appointment in onValidateSchema.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Appointment_scheduledAt` ON `Appointment` (`scheduledAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Booking` (`id` TEXT NOT NULL, `payerId` TEXT, `stateId` TEXT NOT NULL, `visitReasonId` TEXT, `providerId` TEXT, `startDate` TEXT, `endDate` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Conversation` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Insurance is one of two tables, with Settings, keyed by an INTEGER id rather than TEXT.
        // Its primary and inNetwork columns are also INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Insurance` (`id` INTEGER NOT NULL, `primary` INTEGER NOT NULL, `inNetwork` INTEGER NOT NULL, `relationship` TEXT NOT NULL, `payerId` TEXT NOT NULL, `membershipId` TEXT NOT NULL, `insuranceCardFront` TEXT NOT NULL, `insuranceCardBack` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Patient` (`id` TEXT NOT NULL, `email` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `birthday` TEXT NOT NULL, `gender` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `addressFirstLine` TEXT NOT NULL, `addressSecondLine` TEXT NOT NULL, `addressZipCode` TEXT NOT NULL, `addressCity` TEXT NOT NULL, `addressAdministrativeArea` TEXT NOT NULL, `addressCountry` TEXT NOT NULL, `avatarUrl` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Provider` (`id` TEXT NOT NULL, `canvasId` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `title` TEXT NOT NULL, `avatarUrl` TEXT, `authorizedPayersOnly` TEXT NOT NULL, `states` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Provider_canvasId` ON `Provider` (`canvasId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Settings` (`id` INTEGER NOT NULL, `hasEnabledBiometricId` INTEGER, `hasSeenJoinCallTutorial` INTEGER NOT NULL, `hasSeenDocumentsTutorial` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `VisitReason` (`id` TEXT NOT NULL, `key` TEXT NOT NULL, `name` TEXT NOT NULL, `duration` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table holds the identity hash that Room compares against the delegate's hash
        // when the file is opened.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row, so running this again overwrites the
        // stored hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '84eb829dde3531d9908165f6c05afc24')")
      }

      // Drops the eight entity tables but not room_master_table. Order does not matter here
      // because no table declares foreign keys.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `Appointment`")
        connection.execSQL("DROP TABLE IF EXISTS `Booking`")
        connection.execSQL("DROP TABLE IF EXISTS `Conversation`")
        connection.execSQL("DROP TABLE IF EXISTS `Insurance`")
        connection.execSQL("DROP TABLE IF EXISTS `Patient`")
        connection.execSQL("DROP TABLE IF EXISTS `Provider`")
        connection.execSQL("DROP TABLE IF EXISTS `Settings`")
        connection.execSQL("DROP TABLE IF EXISTS `VisitReason`")
      }

      // Nothing runs after first creation, so no rows are seeded into any table.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Sets up invalidation tracking on the connection at every open, so observers of the eight
      // tracked tables are notified when those tables change.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // No work is done before migrations run.
      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      // Removes FTS sync triggers from the connection once migrations finish. The empty shadow
      // table map in createInvalidationTracker shows that none of these tables is an FTS table.
      public override fun onPostMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Compares each table's expected schema with the one found on disk.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Tables are checked in a fixed order, and the method returns at the first mismatch. If
        // several tables differ, only the first one in this order is reported. The message names
        // the entity class and prints both the expected and the found TableInfo.
        val _columnsAppointment: MutableMap<String, TableInfo.Column> = linkedMapOf()
        // Column arguments are name, SQL type, notNull, position in the primary key, default value
        // and origin. For example, Appointment.id is TEXT, not null and key position 1, while
        // every non-id column has position 0, so id alone forms the key.
        _columnsAppointment.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsAppointment.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsAppointment.put("scheduledAt", TableInfo.Column("scheduledAt", "TEXT", true, 0, null, 1))
        _columnsAppointment.put("duration", TableInfo.Column("duration", "TEXT", true, 0, null, 1))
        _columnsAppointment.put("providerId", TableInfo.Column("providerId", "TEXT", true, 0, null, 1))
        _columnsAppointment.put("zoomUrl", TableInfo.Column("zoomUrl", "TEXT", true, 0, null, 1))
        // Every table gets an empty foreign key set, which matches the absence of REFERENCES
        // clauses in createAllTables.
        val _foreignKeysAppointment: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppointment: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique (false here), columns and sort orders. These must match
        // the CREATE INDEX in createAllTables exactly, or the indices read from disk will differ.
        _indicesAppointment.add(TableInfo.Index("index_Appointment_scheduledAt", false, listOf("scheduledAt"), listOf("ASC")))
        val _infoAppointment: TableInfo = TableInfo("Appointment", _columnsAppointment, _foreignKeysAppointment, _indicesAppointment)
        // read builds a TableInfo from the table as it currently exists on this connection, and
        // equals then compares it with the expected one built above.
        val _existingAppointment: TableInfo = read(connection, "Appointment")
        if (!_infoAppointment.equals(_existingAppointment)) {
          return RoomOpenDelegate.ValidationResult(false, "Appointment(com.renletro.healthcare.data.local.entities.AppointmentEntity).\n Expected:\n" + _infoAppointment + "\n Found:\n" + _existingAppointment)
        }
        val _columnsBooking: MutableMap<String, TableInfo.Column> = linkedMapOf()
        _columnsBooking.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        // payerId, visitReasonId, providerId, startDate and endDate are nullable. stateId is the
        // only required Booking column besides id, matching the NOT NULL clauses in
        // createAllTables.
        _columnsBooking.put("payerId", TableInfo.Column("payerId", "TEXT", false, 0, null, 1))
        _columnsBooking.put("stateId", TableInfo.Column("stateId", "TEXT", true, 0, null, 1))
        _columnsBooking.put("visitReasonId", TableInfo.Column("visitReasonId", "TEXT", false, 0, null, 1))
        _columnsBooking.put("providerId", TableInfo.Column("providerId", "TEXT", false, 0, null, 1))
        _columnsBooking.put("startDate", TableInfo.Column("startDate", "TEXT", false, 0, null, 1))
        _columnsBooking.put("endDate", TableInfo.Column("endDate", "TEXT", false, 0, null, 1))
        val _foreignKeysBooking: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBooking: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBooking: TableInfo = TableInfo("Booking", _columnsBooking, _foreignKeysBooking, _indicesBooking)
        val _existingBooking: TableInfo = read(connection, "Booking")
        if (!_infoBooking.equals(_existingBooking)) {
          return RoomOpenDelegate.ValidationResult(false, "Booking(com.renletro.healthcare.data.local.entities.BookingEntity).\n Expected:\n" + _infoBooking + "\n Found:\n" + _existingBooking)
        }
        val _columnsConversation: MutableMap<String, TableInfo.Column> = linkedMapOf()
        _columnsConversation.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsConversation.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, 1))
        val _foreignKeysConversation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesConversation: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoConversation: TableInfo = TableInfo("Conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation)
        val _existingConversation: TableInfo = read(connection, "Conversation")
        if (!_infoConversation.equals(_existingConversation)) {
          return RoomOpenDelegate.ValidationResult(false, "Conversation(com.renletro.healthcare.data.local.entities.ConversationEntity).\n Expected:\n" + _infoConversation + "\n Found:\n" + _existingConversation)
        }
        val _columnsInsurance: MutableMap<String, TableInfo.Column> = linkedMapOf()
        // The INTEGER type here must match the CREATE TABLE. A TEXT id found on disk would make
        // equals fail and return a mismatch for Insurance.
        _columnsInsurance.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsInsurance.put("primary", TableInfo.Column("primary", "INTEGER", true, 0, null, 1))
        _columnsInsurance.put("inNetwork", TableInfo.Column("inNetwork", "INTEGER", true, 0, null, 1))
        _columnsInsurance.put("relationship", TableInfo.Column("relationship", "TEXT", true, 0, null, 1))
        _columnsInsurance.put("payerId", TableInfo.Column("payerId", "TEXT", true, 0, null, 1))
        _columnsInsurance.put("membershipId", TableInfo.Column("membershipId", "TEXT", true, 0, null, 1))
        _columnsInsurance.put("insuranceCardFront", TableInfo.Column("insuranceCardFront", "TEXT", true, 0, null, 1))
        _columnsInsurance.put("insuranceCardBack", TableInfo.Column("insuranceCardBack", "TEXT", true, 0, null, 1))
        val _foreignKeysInsurance: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesInsurance: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoInsurance: TableInfo = TableInfo("Insurance", _columnsInsurance, _foreignKeysInsurance, _indicesInsurance)
        val _existingInsurance: TableInfo = read(connection, "Insurance")
        if (!_infoInsurance.equals(_existingInsurance)) {
          return RoomOpenDelegate.ValidationResult(false, "Insurance(com.renletro.healthcare.data.local.entities.InsuranceEntity).\n Expected:\n" + _infoInsurance + "\n Found:\n" + _existingInsurance)
        }
        val _columnsPatient: MutableMap<String, TableInfo.Column> = linkedMapOf()
        _columnsPatient.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsPatient.put("email", TableInfo.Column("email", "TEXT", true, 0, null, 1))
        _columnsPatient.put("firstName", TableInfo.Column("firstName", "TEXT", true, 0, null, 1))
        _columnsPatient.put("lastName", TableInfo.Column("lastName", "TEXT", true, 0, null, 1))
        _columnsPatient.put("birthday", TableInfo.Column("birthday", "TEXT", true, 0, null, 1))
        _columnsPatient.put("gender", TableInfo.Column("gender", "TEXT", true, 0, null, 1))
        _columnsPatient.put("phoneNumber", TableInfo.Column("phoneNumber", "TEXT", true, 0, null, 1))
        _columnsPatient.put("addressFirstLine", TableInfo.Column("addressFirstLine", "TEXT", true, 0, null, 1))
        _columnsPatient.put("addressSecondLine", TableInfo.Column("addressSecondLine", "TEXT", true, 0, null, 1))
        _columnsPatient.put("addressZipCode", TableInfo.Column("addressZipCode", "TEXT", true, 0, null, 1))
        _columnsPatient.put("addressCity", TableInfo.Column("addressCity", "TEXT", true, 0, null, 1))
        _columnsPatient.put("addressAdministrativeArea", TableInfo.Column("addressAdministrativeArea", "TEXT", true, 0, null, 1))
        _columnsPatient.put("addressCountry", TableInfo.Column("addressCountry", "TEXT", true, 0, null, 1))
        // Patient.avatarUrl is not null here, while Provider.avatarUrl below allows null. Each
        // table must match its own CREATE statement, not the other table's.
        _columnsPatient.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", true, 0, null, 1))
        val _foreignKeysPatient: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPatient: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPatient: TableInfo = TableInfo("Patient", _columnsPatient, _foreignKeysPatient, _indicesPatient)
        val _existingPatient: TableInfo = read(connection, "Patient")
        if (!_infoPatient.equals(_existingPatient)) {
          return RoomOpenDelegate.ValidationResult(false, "Patient(com.renletro.healthcare.data.local.entities.PatientEntity).\n Expected:\n" + _infoPatient + "\n Found:\n" + _existingPatient)
        }
        val _columnsProvider: MutableMap<String, TableInfo.Column> = linkedMapOf()
        _columnsProvider.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsProvider.put("canvasId", TableInfo.Column("canvasId", "TEXT", true, 0, null, 1))
        _columnsProvider.put("firstName", TableInfo.Column("firstName", "TEXT", true, 0, null, 1))
        _columnsProvider.put("lastName", TableInfo.Column("lastName", "TEXT", true, 0, null, 1))
        _columnsProvider.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsProvider.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null, 1))
        _columnsProvider.put("authorizedPayersOnly", TableInfo.Column("authorizedPayersOnly", "TEXT", true, 0, null, 1))
        _columnsProvider.put("states", TableInfo.Column("states", "TEXT", true, 0, null, 1))
        val _foreignKeysProvider: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProvider: MutableSet<TableInfo.Index> = mutableSetOf()
        // This index mirrors index_Provider_canvasId in createAllTables. It is the only index
        // besides Appointment's.
        _indicesProvider.add(TableInfo.Index("index_Provider_canvasId", false, listOf("canvasId"), listOf("ASC")))
        val _infoProvider: TableInfo = TableInfo("Provider", _columnsProvider, _foreignKeysProvider, _indicesProvider)
        val _existingProvider: TableInfo = read(connection, "Provider")
        if (!_infoProvider.equals(_existingProvider)) {
          return RoomOpenDelegate.ValidationResult(false, "Provider(com.renletro.healthcare.data.local.entities.ProviderEntity).\n Expected:\n" + _infoProvider + "\n Found:\n" + _existingProvider)
        }
        val _columnsSettings: MutableMap<String, TableInfo.Column> = linkedMapOf()
        _columnsSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        // hasEnabledBiometricId is the one nullable Settings column. The two tutorial flags are
        // required.
        _columnsSettings.put("hasEnabledBiometricId", TableInfo.Column("hasEnabledBiometricId", "INTEGER", false, 0, null, 1))
        _columnsSettings.put("hasSeenJoinCallTutorial", TableInfo.Column("hasSeenJoinCallTutorial", "INTEGER", true, 0, null, 1))
        _columnsSettings.put("hasSeenDocumentsTutorial", TableInfo.Column("hasSeenDocumentsTutorial", "INTEGER", true, 0, null, 1))
        val _foreignKeysSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSettings: TableInfo = TableInfo("Settings", _columnsSettings, _foreignKeysSettings, _indicesSettings)
        val _existingSettings: TableInfo = read(connection, "Settings")
        if (!_infoSettings.equals(_existingSettings)) {
          return RoomOpenDelegate.ValidationResult(false, "Settings(com.renletro.healthcare.data.local.entities.SettingsEntity).\n Expected:\n" + _infoSettings + "\n Found:\n" + _existingSettings)
        }
        val _columnsVisitReason: MutableMap<String, TableInfo.Column> = linkedMapOf()
        _columnsVisitReason.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsVisitReason.put("key", TableInfo.Column("key", "TEXT", true, 0, null, 1))
        _columnsVisitReason.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsVisitReason.put("duration", TableInfo.Column("duration", "TEXT", true, 0, null, 1))
        val _foreignKeysVisitReason: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVisitReason: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVisitReason: TableInfo = TableInfo("VisitReason", _columnsVisitReason, _foreignKeysVisitReason, _indicesVisitReason)
        val _existingVisitReason: TableInfo = read(connection, "VisitReason")
        if (!_infoVisitReason.equals(_existingVisitReason)) {
          return RoomOpenDelegate.ValidationResult(false, "VisitReason(com.renletro.healthcare.data.local.entities.VisitReasonEntity).\n Expected:\n" + _infoVisitReason + "\n Found:\n" + _existingVisitReason)
        }
        // Reached only when all eight tables matched, so the result is valid and carries no
        // message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow table map is empty because no FTS tables exist, and the view map is empty because
   * no views are declared. The eight names given are the tables whose changes are reported to
   * observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Appointment", "Booking", "Conversation", "Insurance", "Patient", "Provider", "Settings", "VisitReason")
  }

  /**
   * The first argument is false because no table declares foreign keys. All eight tables are
   * named, so every one is cleared.
   */
  public override fun clearAllTables() {
    super.performClear(false, "Appointment", "Booking", "Conversation", "Insurance", "Patient", "Provider", "Settings", "VisitReason")
  }

  /**
   * Maps each DAO type that a getter returns to the converters its implementation declares. Room
   * uses this to check that required type converters were supplied. For example, getRecordDao
   * returns VisitReasonRepository built from AppointmentDaoImpl, so that key carries
   * AppointmentDaoImpl's list.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(VisitReasonRepository::class, AppointmentDaoImpl.Companion.requiredConverters())
    _typeConvertersMap.put(BookingDao::class, BookingDaoImpl.Companion.requiredConverters())
    _typeConvertersMap.put(ConversationDao::class, ConversationDaoImpl.Companion.requiredConverters())
    _typeConvertersMap.put(InsuranceDao::class, InsuranceDaoImpl.Companion.requiredConverters())
    _typeConvertersMap.put(PatientDao::class, PatientDaoImpl.Companion.requiredConverters())
    _typeConvertersMap.put(ProviderDao::class, ProviderDaoImpl.Companion.requiredConverters())
    _typeConvertersMap.put(SettingsDataSource::class, SettingsDao.Companion.requiredConverters())
    _typeConvertersMap.put(VisitReasonDataSource::class, VisitReasonDao.Companion.requiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this class gives Room no automatic migrations between schema
   * versions.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each getter returns the lazily built instance, so repeated calls return the same object.
   * getRecordDao exposes AppointmentDaoImpl as VisitReasonRepository.
   */
  public override fun getRecordDao(): VisitReasonRepository = appointmentDaoLazy.value

  public override fun getSessionDao(): BookingDao = bookingDaoLazy.value

  public override fun getSampleDao(): ConversationDao = conversationDaoLazy.value

  public override fun getSummaryDao(): InsuranceDao = insuranceDaoLazy.value

  public override fun getProfileDao(): PatientDao = patientDaoLazy.value

  public override fun getDeviceDao(): ProviderDao = providerDaoLazy.value

  /**
   * getReminderDao and getNoteDao return the SettingsDao and VisitReasonDao instances typed as
   * SettingsDataSource and VisitReasonDataSource.
   */
  public override fun getReminderDao(): SettingsDataSource = settingsDaoLazy.value

  public override fun getNoteDao(): VisitReasonDataSource = visitReasonDaoLazy.value

  /**
   * The factories take the database as _this, so the lazy initializers, which run inside this
   * instance, can hand the same database to each DAO constructor.
   */
  private companion object {
    private fun createAppointmentDao(_this: HealthcareDatabase_Impl): AppointmentDaoImpl = AppointmentDaoImpl(_this)

    private fun createBookingDao(_this: HealthcareDatabase_Impl): BookingDaoImpl = BookingDaoImpl(_this)

    private fun createConversationDao(_this: HealthcareDatabase_Impl): ConversationDaoImpl = ConversationDaoImpl(_this)

    private fun createInsuranceDao(_this: HealthcareDatabase_Impl): InsuranceDaoImpl = InsuranceDaoImpl(_this)

    private fun createPatientDao(_this: HealthcareDatabase_Impl): PatientDaoImpl = PatientDaoImpl(_this)

    private fun createProviderDao(_this: HealthcareDatabase_Impl): ProviderDaoImpl = ProviderDaoImpl(_this)

    /**
     * Here the SettingsDao class itself is constructed, not an Impl class, and the same is true
     * for VisitReasonDao below.
     */
    private fun createSettingsDao(_this: HealthcareDatabase_Impl): SettingsDao = SettingsDao(_this)

    private fun createVisitReasonDao(_this: HealthcareDatabase_Impl): VisitReasonDao = VisitReasonDao(_this)
  }
}
