package app.appointments

import app.common.Uri2 as Uri
import app.common.Uuid

/**
 * AppointmentAction defines the actions that can be performed related to appointments.
 */
sealed class AppointmentAction {

    /**
     * Action to schedule a new appointment.
     */
    data object ScheduleAppointment : AppointmentAction()

    /**
     * Action to join an appointment using a provided URL.
     *
     * @property id The unique identifier of the appointment to join.
     * @property zoomUrl The URL to join the appointment, nullable.
     */
    data class JoinAppointment(
        val id: Uuid,
        val zoomUrl: Uri?,

        ) : AppointmentAction()

    /**
     * Action to cancel an existing appointment.
     *
     * @property id The unique identifier of the appointment to cancel.
     */
    data class CancelAppointment(val id: Uuid) : AppointmentAction()

    /**
     * Action to prepare for a video call.
     */
    data object PrepareVideoCall : AppointmentAction()
}
