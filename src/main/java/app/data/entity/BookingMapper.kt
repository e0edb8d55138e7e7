/*
 * Converts bookings between the stored row with its visit reason and provider and the domain
 * Booking, splitting the slot into start and end dates and joining them back.
 */
package app.data.entity

import app.model.Appointment
import datetime.ZonedDateTimeValue
import ranges.DateRanges

/**
 * A visit reason is required: if no row matched visitReasonId, the !! throws a
 * NullPointerException.
 */
fun BookingWithRelations.toDomain(): Appointment.Booking {
    return Appointment.Booking(
        id = booking.id,
        payerId = booking.payerId,
        stateId = booking.stateId,
        visitReason = visitReason!!.toDomain(),
        provider = provider?.toDomain(),
        // A slot only exists when both start and end dates are stored
        slot = booking.startDate?.let { start ->
            booking.endDate?.let { end ->
                Appointment.Slot(
                    dateRange = DateRanges.create(start, end),
                    availableProviders = null
                )
            }
        }
    )
}

/**
 * endInclusive is stored as endDate; with no slot, both dates are null.
 */
fun Appointment.Booking.toEntity() = BookingEntity(
    id = id,
    payerId = payerId,
    stateId = stateId,
    visitReasonId = visitReason.id,
    providerId = provider?.id,
    startDate = slot?.dateRange?.start as ZonedDateTimeValue?,
    endDate = slot?.dateRange?.endInclusive as ZonedDateTimeValue?,
)
