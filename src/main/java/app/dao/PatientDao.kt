/*
 * All calls suspend; get returns null when no patient is stored.
 */
package app.dao

import app.data.entity.PatientEntity

/**
 * Storage contract for the signed-in patient, kept as a single row.
 */
interface PatientDao {
    suspend fun get(): PatientEntity?

    suspend fun insert(patient: PatientEntity)

    suspend fun deleteAll()
}
