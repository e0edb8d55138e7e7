/*
 * Room row for a provider, keyed by a Uuid that the caller supplies rather than the database.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.common.Uuid

/**
 * authorizedPayersOnly and states hold JSON arrays as plain text, written and read by the
 * functions in ProviderMapper.
 */
@Entity(tableName = "providers")
data class ProviderEntity(
    @PrimaryKey(autoGenerate = false)
    val id: Uuid,
    val canvasId: String,
    val firstName: String,
    val lastName: String,
    val title: String,
    val avatarUrl: String?,
    val authorizedPayersOnly: String,
    val states: String,
)
