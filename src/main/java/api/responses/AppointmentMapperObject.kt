/*
 * Delegates to the response's own toAppointment extension.
 */
package api.responses

import app.model.Appointment

object AppointmentMapper {
    fun toAppointment(response: AppointmentResponse): Appointment = response.toAppointment()
}
