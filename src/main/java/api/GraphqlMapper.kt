/*
 * Every function passes its argument to an api.responses extension and returns that result as is,
 * so callers name one object instead of importing four extensions.
 */
package api

import api.responses.toDomainBatch
import api.responses.toDomainGroup
import api.responses.toDomainRecord
import api.responses.toDomainReminder
import app.booking.graphql.SlotsQuery
import app.model.Appointment
import app.model.Provider
import booking.Booking
import booking.VisitReasonType

/**
 * Maps the GraphQL booking operations' results to the domain model.
 */
object GraphqlMapper {
    /**
     * Takes the generated booking.Booking and gives back the domain's Appointment.Booking.
     */
    fun toAppointment(booking: Booking): Appointment.Booking = booking.toDomainRecord()

    fun toProvider(provider: booking.Provider): Provider = provider.toDomainGroup()

    fun toSlot(slot: SlotsQuery.Slot): Appointment.Slot = slot.toDomainBatch()

    fun toVisitReason(visitReason: VisitReasonType): Appointment.VisitReason = visitReason.toDomainReminder()
}
