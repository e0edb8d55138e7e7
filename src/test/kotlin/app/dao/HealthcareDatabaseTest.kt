/*
 * Exercises the Room database on an in-memory instance, created before each test and closed after
 * it. The fixed provider and visit reason are written first, because bookings and appointments
 * refer to them by id and are read back joined to them. Each DAO is reached through the getter
 * whose methods take the matching entity: getDeviceDao for providers, getNoteDao for visit
 * reasons, getSessionDao for bookings, getRecordDao for appointments, getReminderDao for settings
 * and getProfileDao for the patient.
 */
package app.dao

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.common.parseUuid
import app.data.entity.AppointmentEntity
import app.data.entity.BookingEntity
import app.data.entity.PatientEntity
import app.data.entity.ProviderEntity
import app.data.entity.SettingsEntity
import app.data.entity.VisitReasonEntity
import com.renletro.healthcare.data.local.HealthcareDatabase
import datetime.ZonedDateTimeValue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HealthcareDatabaseTest {
    private lateinit var db: HealthcareDatabase

    private val provider = ProviderEntity(
        "0b4f6c2e-1111-4a6b-9c1d-000000000001".parseUuid(), "canvas-1", "Ada", "Lane", "MD", null,
        "[]", "[\"NY\"]",
    )
    private val reason = VisitReasonEntity("0b4f6c2e-2222-4a6b-9c1d-000000000002".parseUuid(), "intake", "Intake", "PT30M")

    @Before
    fun open() {
        // In memory, so nothing outlives the test and each test starts empty.
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), HealthcareDatabase::class.java).build()
    }

    @After
    fun close() = db.close()

    @Test
    fun bookingComesBackWithItsRelations() = runBlocking {
        db.getDeviceDao().replaceAll(listOf(provider))
        db.getNoteDao().replaceAllInTransaction(listOf(reason))
        // The booking is read back and compared whole, including this start value with its non-UTC
        // offset.
        val start = ZonedDateTimeValue.parse("2030-05-01T09:30:00+02:00")
        val booking = BookingEntity("0b4f6c2e-3333-4a6b-9c1d-000000000003".parseUuid(), null, "NY", reason.id, provider.id, start, null)
        db.getSessionDao().insert(booking)

        // getById returns the booking joined with its visit reason and its provider.
        val stored = db.getSessionDao().getById(booking.id)!!
        assertEquals(booking, stored.booking)
        assertEquals(reason, stored.visitReason)
        assertEquals(provider, stored.provider)
        // An id that exists only in the provider table finds no booking.
        assertNull(db.getSessionDao().getById(provider.id))
    }

    @Test
    fun appointmentsAreObservedNewestFirstWithTheirProvider() = runBlocking {
        db.getDeviceDao().insertAll(listOf(provider))
        val early = AppointmentEntity("0b4f6c2e-4444-4a6b-9c1d-000000000004".parseUuid(), "Scheduled",
            ZonedDateTimeValue.parse("2030-05-01T09:30:00Z"), "PT30M", provider.id, "")
        // Differs from early only in id and a later scheduled time.
        val late = early.copy(id = "0b4f6c2e-5555-4a6b-9c1d-000000000005".parseUuid(), scheduledAt = ZonedDateTimeValue.parse("2030-06-01T09:30:00Z"))
        db.getRecordDao().replaceAll(listOf(early, late))

        val observed = db.getRecordDao().observeAll().first()
        // The later-scheduled appointment comes first, and each row carries its provider.
        assertEquals(listOf(late, early), observed.map { it.appointment })
        assertEquals(provider, observed.first().provider)
        // Reading a single appointment by id gives the same row as the list.
        assertEquals(early, db.getRecordDao().getById(early.id)!!.appointment)
    }

    @Test
    fun singleRowTablesKeepNullsAndReplaceOnSave() = runBlocking {
        db.getReminderDao().insert(SettingsEntity(1, null, true, false))
        // Same id, 1, so the second insert replaces the first instead of failing.
        db.getReminderDao().insert(SettingsEntity(1, null, true, true))
        // The null field survives the write and the read.
        assertEquals(SettingsEntity(1, null, true, true), db.getReminderDao().get())

        val patient = PatientEntity("0b4f6c2e-6666-4a6b-9c1d-000000000006".parseUuid(), "a@b.test", "Ada", "Lane",
            LocalDate(1990, 12, 31), "Female", "", "", "", "", "", "", "", "")
        db.getProfileDao().insert(patient)
        assertEquals(patient, db.getProfileDao().get())
        // After deleteAll, get returns null rather than throwing.
        db.getProfileDao().deleteAll()
        assertNull(db.getProfileDao().get())
    }
}
