package app.data.entity

import app.model.Appointment
import app.model.Conversation
import app.model.Provider

/**
 * Object forms of the entity mappers, for callers that name the mapper.
 */
object AppointmentMapper {
    fun toDomain(entity: AppointmentWithRelations): Appointment = entity.toDomain()

    fun toEntity(appointment: Appointment): AppointmentEntity = appointment.toEntity()
}

object BookingMapper {
    /**
     * The domain side of a booking is the nested Appointment.Booking, not an Appointment.
     */
    fun toDomain(entity: BookingWithRelations): Appointment.Booking = entity.toDomain()

    fun toEntity(booking: Appointment.Booking): BookingEntity = booking.toEntity()
}

object ProviderMapper {
    fun toDomain(entity: ProviderEntity): Provider = entity.toDomain()

    fun toEntity(provider: Provider): ProviderEntity = provider.toEntity()
}

object VisitReasonMapper {
    fun toDomain(entity: VisitReasonEntity): Appointment.VisitReason = entity.toDomain()

    fun toEntity(visitReason: Appointment.VisitReason): VisitReasonEntity = visitReason.toEntity()
}

object ConversationMapper {
    fun toDomain(entity: ConversationEntity): Conversation = entity.toDomain()

    fun toEntity(conversation: Conversation): ConversationEntity = conversation.toEntity()
}
