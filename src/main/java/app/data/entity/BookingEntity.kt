/*
 * Room row for bookings; every column except id and stateId is nullable, and the slot is kept as
 * separate start and end dates.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.common.Uuid
import datetime.ZonedDateTimeValue

@Entity(tableName = "bookings")
data class BookingEntity(
    @PrimaryKey val id: Uuid,

    val payerId: String?,

    val stateId: String,

    val visitReasonId: Uuid?,

    val providerId: Uuid?,

    val startDate: ZonedDateTimeValue?,

    val endDate: ZonedDateTimeValue?
)
