/*
 * Combines a remote appointment API with a local store behind ProviderRepository. Provider and
 * visit-reason lists are served from the store unless a refresh is asked for or the store is
 * empty; otherwise they are fetched and saved. Changes to appointments call the API first and then
 * save the result locally. Slot results are joined to the stored providers by canvasId.
 */
package app.repository

import app.common.Uuid as ConnectionInfo
import app.data.api.ProviderRepository
import app.model.Appointment
import app.model.Provider
import app.patient.AppointmentRepository
import booking.data.AppointmentRepository as AppointmentLocalDataSource
import kotlinx.datetime.LocalDate
import kotlinx.coroutines.flow.Flow

class LocalRepository(
  private val api: AppointmentRepository,
  private val local: AppointmentLocalDataSource,
) : ProviderRepository {

  override suspend fun getLocalItem(connectionInfo: ConnectionInfo): Appointment.Booking =
    local.getAppointment(connectionInfo)

  override suspend fun getLocalPage(connectionInfo: ConnectionInfo): Appointment =
    local.findAppointment(connectionInfo)!!

  /**
   * Goes straight to the API and stores nothing.
   */
  override suspend fun fetchRemoteItems(): String = api.fetchZoomToken()

  override suspend fun refreshPages(connectionInfo: ConnectionInfo) {
    api.bookAppointment(connectionInfo)
    // Runs after the booking call, so the local appointment list is reloaded from the API.
    syncLists(true)
  }

  override suspend fun listAll(refresh: Boolean): List<Provider> {
    val data = local.getProviders()
    // An empty store always triggers a fetch, even when refresh is false.
    if (!refresh && data.isNotEmpty()) return data
    return api.fetchAvailability().also { local.saveProviders(it) }
  }

  override suspend fun syncLists(refresh: Boolean): List<Appointment> {
    val data = local.getAllAppointments()
    // Unlike listAll, this returns the stored list even when it is empty.
    if (!refresh) return data

    // listAll(false) uses the stored providers when there are any; fresh remote appointments are
    // matched against whatever provider list that returns.
    val providers = listAll(false)
    // Remote appointments are kept only when their provider is known locally
    return api.fetchAppointments()
      .mapNotNull { remote ->
        providers.find { p -> p.canvasId == remote.provider.canvasId }?.let { remote.copy(provider = it) }
      }
      .also { local.saveAppointments(it) }
  }

  override suspend fun listFavorites(refresh: Boolean): List<Appointment.VisitReason> {
    val data = local.getVisitReasons()
    if (!refresh && data.isNotEmpty()) return data
    return api.fetchServices().also { local.saveVisitReasons(it) }
  }

  /**
   * The result is sorted by fullName, with canvasId breaking ties, so equal names stay distinct.
   */
  override suspend fun loadIndex(connectionInfo: ConnectionInfo): Map<Provider, LocalDate?> {
    val appointment = local.getAppointment(connectionInfo)
    // Keyed by canvasId; if two providers share an id, the later one wins.
    val data = api.fetchTimeSlots(appointment.visitReason, appointment.payerId, appointment.stateId)
      .run { associateBy(Provider::canvasId) }

    // First slot date of each provider, stopping once every provider has one
    return buildMap {
      api.searchTimeSlots(connectionInfo, null, null, null)
        .listIterator()
        .run {
          // The loop stops early once every provider has a date. For example, with 3 providers it
          // stops after the third distinct provider and skips the later slots.
          while (size < data.size && hasNext()) {
            val next = next()
            next.availableProviders!!.forEach { provider ->
              val item = data[provider.canvasId]!!
              // Keeps only the first date met for each provider.
              if (!containsKey(item)) put(item, next.dateRange.start.localDate)
            }
          }
        }
    }.toSortedMap(compareBy<Provider>({ it.fullName }, { it.canvasId }))
  }

  override suspend fun saveRecord(record: Appointment.Booking) {
    val existing = local.getAppointment(record.id)
    if (record.visitReason != existing.visitReason) {
      api.fetchSlot(record.id, record.visitReason)
    }
    // A slot is booked only when it changed and both slot and provider are set, so clearing the
    // slot sends nothing.
    if (record.slot != existing.slot && record.slot != null && record.provider != null) {
      api.bookSlotAt(record.id, record.slot, record.provider.canvasId)
    }
    // The stored stateId overrides the incoming one.
    local.saveBooking(record.copy(stateId = existing.stateId))
  }

  override suspend fun buildSummaries(connectionInfo: ConnectionInfo): List<Appointment.Slot> {
    // Providers come from the store when any exist; the !! below throws for an unknown canvasId.
    val providerMap = listAll(false).associateBy(Provider::canvasId)
    val record = local.getAppointment(connectionInfo)
    return api.searchTimeSlots(connectionInfo, null, null, record.provider)
      .map { slot ->
        slot.copy(availableProviders = slot.availableProviders!!.map { provider -> providerMap[provider.canvasId]!! })
      }
  }

  override suspend fun updateItem(
    connectionInfo: ConnectionInfo,
    reason: Appointment.CancellationReason,
  ) {
    val current = local.findAppointment(connectionInfo)!!
    // The API result takes the stored appointment's provider before it is saved.
    api.fetchAppointment(connectionInfo, reason).copy(provider = current.provider)
      .let { local.saveAppointment(it) }
  }

  override suspend fun lookupRecord(
    id: String?,
    code: String,
  ): Appointment.Booking {
    val record = api.fetchSlotDetails(id, code)
    // Saved before it is returned, so the local store and the caller see the same record.
    local.saveBooking(record)
    return record
  }

  override suspend fun publishSummary(connectionInfo: ConnectionInfo) {
    val current = local.findAppointment(connectionInfo)!!
    api.fetchAppointmentForUser(connectionInfo).copy(provider = current.provider)
      .let { local.saveAppointment(it) }
  }
  override suspend fun fetchAll(): List<Appointment.CancellationReason> {
    // Fetched on every call and never stored.
    return api.fetchCancellationReasons()
  }

  override suspend fun clearLocal() {
    local.clearAll()
  }

  override suspend fun getLocalItems(): Flow<List<Appointment>> {
    // The flow comes from the local store, so it reflects saves made by the other methods.
    return local.observeAppointments()
  }
}
