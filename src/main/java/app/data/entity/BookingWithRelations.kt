package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Loads a booking with the visit reason and provider rows matched by id; both are nullable here,
 * though the mapper requires a visit reason.
 */
data class BookingWithRelations(
    @Embedded val booking: BookingEntity,
    @Relation(parentColumn = "visitReasonId", entityColumn = "id")
    val visitReason: VisitReasonEntity?,

    @Relation(parentColumn = "providerId", entityColumn = "id")
    val provider: ProviderEntity?
)
