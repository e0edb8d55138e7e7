/*
 * Room row for the appointments table, keyed by id; the duration is kept as text and the provider
 * only by its id.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.common.Uuid
import datetime.ZonedDateTimeValue

@Entity(tableName = "appointments")
data class AppointmentEntity(
    @PrimaryKey val id: Uuid,
    val status: String,
    val scheduledAt: ZonedDateTimeValue,
    val duration: String,
    val providerId: Uuid,
    val zoomUrl: String,
)
