/*
 * All calls suspend. replaceAll leaves exactly the given providers stored, and an empty list
 * simply clears the table.
 */
package app.dao

import app.data.entity.ProviderEntity

/**
 * Storage contract for providers.
 */
interface ProviderDao {
    suspend fun getAll(): List<ProviderEntity>

    suspend fun insertAll(providers: List<ProviderEntity>)

    suspend fun deleteAll()

    /**
     * The default does two separate calls; an implementation may wrap them in one transaction.
     */
    suspend fun replaceAll(providers: List<ProviderEntity>) {
        // The delete runs first, so the new providers are inserted into an empty table.
        deleteAll()
        insertAll(providers)
    }
}
