/*
 * All calls suspend; get returns null when no settings row is stored.
 */
package app.dao

import app.data.entity.SettingsEntity

/**
 * Storage contract for the single settings row.
 */
interface SettingsDataSource {
    suspend fun get(): SettingsEntity?

    suspend fun insert(settings: SettingsEntity)

    suspend fun deleteAll()
}
