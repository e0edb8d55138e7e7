/*
 * Converts appointments between the stored row plus its provider and the domain model. The slot is
 * rebuilt as the start plus the parsed duration, and it is written back as the start and the
 * formatted duration.
 */
package app.data.entity

import app.common.parseUri
import app.model.Appointment
import datetime.ZonedDateTimeValue
import duration.DurationUtils
import ranges.DateRanges

/**
 * Throws if the stored status is not an exact VisitStatus name.
 */
fun AppointmentWithRelations.toDomain(): Appointment =
    Appointment(
        id = appointment.id,
        status = Appointment.VisitStatus.valueOf(appointment.status),
        scheduledAt = Appointment.Slot(
            dateRange = DateRanges.create(
                start = appointment.scheduledAt,
                // The slot ends after the stored duration has passed from its start
                end = appointment.scheduledAt.plusMillis(
                    DurationUtils.parser.toMillis(appointment.duration)
                )
            ),
            availableProviders = null
        ),
        provider = provider.toDomain(),
        zoomUrl = parseUri(appointment.zoomUrl)
    )

/**
 * The cast throws unless the slot start is a ZonedDateTimeValue; a null zoom URL is stored as an
 * empty string.
 */
fun Appointment.toEntity() = AppointmentEntity(
    id = id,
    status = status.name,
    scheduledAt = scheduledAt.dateRange.start as ZonedDateTimeValue,
    duration = DurationUtils.format(scheduledAt.duration),
    providerId = provider.id,
    zoomUrl = zoomUrl?.toString().orEmpty()
)
