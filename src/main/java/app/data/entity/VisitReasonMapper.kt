/*
 * Converts visit reasons between rows and the domain, storing the duration as ISO text.
 */
package app.data.entity

import app.model.Appointment
import kotlin.time.Duration

/**
 * parseIsoString throws on text that is not a valid ISO duration; PT30M reads back as 30 minutes.
 */
fun VisitReasonEntity.toDomain(): Appointment.VisitReason = Appointment.VisitReason(
    id = id,
    key = key,
    name = name,
    duration = Duration.parseIsoString(duration),
)

fun Appointment.VisitReason.toEntity(): VisitReasonEntity = VisitReasonEntity(
    id = id,
    key = key,
    name = name,
    duration = duration.toIsoString(),
)
