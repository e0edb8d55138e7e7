package app.dao

import app.common.Uuid
import app.data.entity.AppointmentEntity
import app.data.entity.VisitReasonEntity
import kotlinx.coroutines.flow.Flow

interface VisitReasonRepository {
    suspend fun deleteAll()

    suspend fun getAll(): List<VisitReasonEntity>

    /**
     * Unlike the DAO version, this default runs the two calls without any transaction of its own.
     * Atomicity depends on the implementation.
     */
    suspend fun replaceAllInTransaction(list: List<VisitReasonEntity>) {
        deleteAll()
        insertAll(list)
    }

    suspend fun insertAll(list: List<VisitReasonEntity>)

    fun observeAll(): Flow<List<VisitReasonEntity>>

    suspend fun deleteByUuid(id: Uuid)

    suspend fun insertVisitReason(appointment: AppointmentEntity)
}
