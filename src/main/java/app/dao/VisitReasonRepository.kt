/*
 * Declares appointment storage operations: bulk and single inserts, deletion, lookup by id, and a
 * Flow of all appointments with their relations.
 */
package app.dao

import app.common.Uuid
import app.data.entity.AppointmentEntity
import app.data.entity.AppointmentWithRelations
import kotlinx.coroutines.flow.Flow

interface VisitReasonRepository {
    suspend fun deleteAll()

    suspend fun getAll(): List<AppointmentWithRelations>

    /**
     * Deletes everything before inserting; this default opens no transaction of its own.
     */
    suspend fun replaceAll(list: List<AppointmentEntity>) {
        deleteAll()
        insertAll(list)
    }

    suspend fun insertAll(list: List<AppointmentEntity>)

    fun observeAll(): Flow<List<AppointmentWithRelations>>

    suspend fun getById(id: Uuid): AppointmentWithRelations?

    suspend fun insert(appointment: AppointmentEntity)
}
