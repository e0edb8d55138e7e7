/*
 * Loads an appointment row together with the provider row whose id equals its providerId.
 */
package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

data class AppointmentWithRelations(
    @Embedded val appointment: AppointmentEntity,

    @Relation(
        parentColumn = "providerId",
        entityColumn = "id"
    )
    val provider: ProviderEntity
)
