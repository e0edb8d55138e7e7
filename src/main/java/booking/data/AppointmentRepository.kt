package booking.data

import app.common.Uuid
import app.dao.BookingDao
import app.dao.ProviderDao
import app.dao.VisitReasonDataSource
import app.dao.VisitReasonRepository
import app.data.entity.AppointmentMapper
import app.data.entity.AppointmentWithRelations
import app.data.entity.BookingMapper
import app.data.entity.ProviderMapper
import app.data.entity.VisitReasonMapper
import app.model.Appointment
import app.model.Provider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Repository that maps between DAOs and domain models.
 */
class AppointmentRepository(
    private val appointmentDao: VisitReasonRepository,
    private val visitReasonDao: VisitReasonDataSource,
    private val providerDao: ProviderDao,
    private val bookingDao: BookingDao
) {

    // region Booking
    suspend fun getAppointment(uuid: Uuid): Appointment.Booking {
        val bookingWithRelations = bookingDao.getById(uuid)
        // Throws NullPointerException when no booking exists for the uuid, rather than returning
        // null.
        return BookingMapper.toDomain(bookingWithRelations!!)
    }

    suspend fun saveBooking(booking: Appointment.Booking) {
        val adapted = BookingMapper.toEntity(booking)
        bookingDao.insert(adapted)
    }

    // endregion

    // region Providers
    suspend fun saveProviders(providers: List<Provider>) {
        val entities = providers.map { ProviderMapper.toEntity(it) }
        // The whole list is handed over in one call, so the stored providers follow the given
        // list.
        providerDao.replaceAll(entities)
    }

    suspend fun getProviders(): List<Provider> {
        val rows = providerDao.getAll()
        return rows.map { ProviderMapper.toDomain(it) }
    }

    // endregion

    // region Visit reasons
    suspend fun saveVisitReasons(reasons: List<Appointment.VisitReason>) {
        val entities = reasons.map { VisitReasonMapper.toEntity(it) }
        // The whole list is handed over in one call, so the stored visit reasons follow the given
        // list.
        visitReasonDao.replaceAllInTransaction(entities)
    }

    suspend fun getVisitReasons(): List<Appointment.VisitReason> {
        val rows = visitReasonDao.getAll()
        return rows.map { VisitReasonMapper.toDomain(it) }
    }

    // endregion

    // region Appointments CRUD
    /** Observe all appointments as a Flow. Map Entity to Domain immediately. */
    fun observeAppointments(): Flow<List<Appointment>> {
        val pojo: Flow<List<AppointmentWithRelations>> = appointmentDao.observeAll()
        // Mapping runs on each emission, so subscribers only ever see domain models, never
        // entities.
        return pojo.map { list -> list.map { appt -> AppointmentMapper.toDomain(appt) } }
    }

    /** Get all appointments as a snapshot list. Map Entity to Domain immediately. */
    suspend fun getAllAppointments(): List<Appointment> {
        val pojo = appointmentDao.getAll()
        return pojo.map { appt -> AppointmentMapper.toDomain(appt) }
    }

    /** Search and return a single appointment matching the UUID, or null. Map Entity to Domain. */
    suspend fun findAppointment(uuid: Uuid): Appointment? {
        val pojo = appointmentDao.getById(uuid) ?: return null
        return AppointmentMapper.toDomain(pojo)
    }

    /** Save a single appointment. Map Domain to Entity. */
    suspend fun saveAppointment(appointment: Appointment) {
        val entity = AppointmentMapper.toEntity(appointment)
        appointmentDao.insert(entity)
    }

    /** Save the given appointments. Map Domain to Entity. */
    suspend fun saveAppointments(appointments: List<Appointment>) {
        val entities = appointments.map { appt -> AppointmentMapper.toEntity(appt) }
        // Every appointment is mapped before any write, so a mapping failure writes nothing.
        appointmentDao.replaceAll(entities)
    }

    suspend fun clearAll() {
        // Each table is cleared by a separate call with no shared transaction here. If one call
        // fails, the tables after it keep their rows.
        appointmentDao.deleteAll()
        visitReasonDao.deleteAll()
        providerDao.deleteAll()
        bookingDao.deleteAll()
    }

    // endregion
}
