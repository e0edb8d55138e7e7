/*
 * Serves a patient record from a local store and falls back to the remote fetcher when needed.
 * Each remote result is saved locally, so later reads can be answered without the network.
 */
package app.repository

import app.data.api.PatientRepository
import app.model.Patient
import app.patient.PatientFetcher
import booking.data.DeleteAccountEvent
import app.storage2.FilePath

internal class ItemRepository(
    private val api: PatientFetcher,
    private val local: DeleteAccountEvent,
) : PatientRepository {

    override suspend fun syncLocal() {
        local.fetchAll()
    }

    override suspend fun fetchItem(forceRefresh: Boolean): Patient {
        val cached = local.load()
        // The cached patient is returned only when forceRefresh is false and a cached value
        // exists; otherwise a remote fetch follows.
        if (!forceRefresh && cached != null) return cached

        return api.getPatient().also { local.save(it) }
    }

    override suspend fun loadLocal(): Patient? = local.getCached()
    override suspend fun saveItem(item: Patient) {
        api.getPatientByFilter(item).also { local.save(it) }
    }

    override suspend fun sync(path: FilePath) {
        // A patient must already be stored locally, because its id is needed for the upload; with
        // none stored, the !! throws.
        val current = local.load()!!
        api.uploadAvatar(current.id, path).also { local.save(it) }
    }
}
