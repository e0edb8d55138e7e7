/*
 * Declares the Room queries for the VisitReason table. replaceAllInTransaction is a default method
 * that deletes every row and then inserts the given list, in that order.
 */
package app.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.data.entity.VisitReasonEntity

interface VisitReasonDataSource {
    @Query("SELECT * FROM VisitReason")
    suspend fun getAll(): List<VisitReasonEntity>

    @Transaction
    suspend fun replaceAllInTransaction(list: List<VisitReasonEntity>) {
        deleteAll()
        insertAll(list)
    }

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(list: List<VisitReasonEntity>)

    @Query("DELETE FROM VisitReason")
    suspend fun deleteAll()
}
