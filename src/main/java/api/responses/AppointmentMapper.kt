/*
 * Turns the appointment API response into the app's `Appointment` model. It parses the ids, the
 * start and end dates and the telehealth link, and maps the raw status text onto the app's visit
 * statuses.
 */
package api.responses

import app.common.parseUri
import app.common.parseUuid
import app.model.Appointment
import app.model.Provider
import com.renletro.core.GenericError
import datetime.toDateTime
import errors.toThrowable

/**
 * Provider carries only its ids, with empty name fields, and the slot lists no providers. A bad
 * id or date fails here.
 */
fun AppointmentResponse.toAppointment(): Appointment =
    Appointment(
        id = id.parseUuid(),
        status = parseAppointmentStatus(status),
        scheduledAt = Appointment.Slot(
            dateRange = startDate.toDateTime()..endDate.toDateTime(),
            availableProviders = null,
        ),
        provider = Provider(
            id = providerId.parseUuid(),
            canvasId = providerCanvasId,
            firstName = "",
            lastName = "",
            title = "",
            avatarUrl = null,
            authorizedPayersOnly = emptyList(),
            states = emptyList(),
        ),
        zoomUrl = telehealthUrl?.parseUri(),
    )

/**
 * The input is uppercased first, so matching ignores case: "checked_in" becomes Completed. Several
 * raw values share one status, for example PROPOSED and PENDING both give Pending. Any value not
 * listed throws an unknown error that contains the original text.
 */
fun parseAppointmentStatus(string: String): Appointment.VisitStatus =
    when (string.uppercase()) {
        "PENDING" -> Appointment.VisitStatus.Pending
        "PROPOSED" -> Appointment.VisitStatus.Pending
        "BOOKED" -> Appointment.VisitStatus.Confirmed
        "ARRIVED" -> Appointment.VisitStatus.Completed
        "CHECKED_IN" -> Appointment.VisitStatus.Completed
        "CHECKED-IN" -> Appointment.VisitStatus.Completed
        "FULFILLED" -> Appointment.VisitStatus.Completed
        "CANCELLED" -> Appointment.VisitStatus.Cancelled
        "NOSHOW" -> Appointment.VisitStatus.Missed
        else -> throw GenericError.Unknown(Exception("Appointment status: $string")).toThrowable()
    }
