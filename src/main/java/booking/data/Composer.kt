/*
 * Maps insurances between the domain model and database entities; reads and writes go through
 * InsuranceDao.
 */
package booking.data

import app.dao.InsuranceDao
import app.data.entity.toDomain
import app.data.entity.toEntity
import app.model.Insurance

/**
 * Local store of the patient's insurances, kept in the Insurance table.
 */
class Composer(
    private val dao: InsuranceDao
) {
    suspend fun getAll(): List<Insurance> = dao.getAll().map { it.toDomain() }

    /**
     * The stored list is replaced by the given one.
     */
    suspend fun saveAll(insurances: List<Insurance>) {
        // replaceAll gets the whole list at once, so saving an empty list leaves no insurances
        // stored.
        dao.replaceAll(insurances.map { it.toEntity() })
    }
}
