package app.filter

import app.model.Appointment
import kotlinx.datetime.Clock

/**
 * An appointment is current (upcoming) until its slot has ended, unless it was cancelled or
 * completed before that.
 */
fun isCurrent(appointment: Appointment): Boolean =
    appointment.status != Appointment.VisitStatus.Cancelled &&
        appointment.status != Appointment.VisitStatus.Completed &&
        appointment.scheduledAt.dateRange.endInclusive.instant > Clock.System.now()
