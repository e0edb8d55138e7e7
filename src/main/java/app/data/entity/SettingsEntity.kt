/*
 * Room row holding the app settings flattened into columns.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * hasEnabledBiometricId may be null, and the mapper carries that null through unchanged.
 */
@Entity(tableName = "settings")
data class SettingsEntity(
    @PrimaryKey(autoGenerate = false)
    val id: Long,
    val hasEnabledBiometricId: Boolean?,
    val hasSeenJoinCallTutorial: Boolean,
    val hasSeenDocumentsTutorial: Boolean,
)
