/*
 * Reads and writes the patient entity through PatientDao, converting to and from the domain model.
 */
package booking.data

import app.dao.PatientDao
import app.data.entity.toDomain
import app.data.entity.toEntity
import app.model.Patient

/**
 * Local store of the signed-in patient, kept in the Patient table.
 */
class DeleteAccountEvent(
    private val dao: PatientDao
) {
    suspend fun save(patient: Patient) {
        dao.insert(patient.toEntity())
    }

    suspend fun load(): Patient? = dao.get()?.toDomain()

    /**
     * Reads the database each time, exactly as load does.
     */
    suspend fun getCached(): Patient? = load()

    /**
     * fetchAll only empties the Patient table; it loads nothing.
     */
    suspend fun fetchAll() {
        dao.deleteAll()
    }
}
