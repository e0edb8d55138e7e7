/*
 * Declares insurance storage operations, with a default replaceAll that deletes every row before
 * inserting the given list.
 */
package app.dao

import app.data.entity.InsuranceEntity

interface InsuranceDao {
    suspend fun insertAll(insurances: List<InsuranceEntity>)

    suspend fun getAll(): List<InsuranceEntity>

    suspend fun deleteAll()

    suspend fun replaceAll(insurances: List<InsuranceEntity>) {
        deleteAll()
        insertAll(insurances)
    }
}
