/*
 * Converts a cancellation reason from the API response into the app's
 * `Appointment.CancellationReason`, copying its three fields unchanged.
 */
package api.responses

import app.model.Appointment

fun AppointmentCancellationReasonResponse.toCancellationReason(): Appointment.CancellationReason =
    Appointment.CancellationReason(
        code = code,
        name = name,
        description = description,
    )
