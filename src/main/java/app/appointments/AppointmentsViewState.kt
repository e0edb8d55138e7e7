package app.appointments

import app.core.base.ViewState
import app.model.Appointment

/**
 * Represents the UI state for the appointments screen.
 *
 * @property upcomingAppointments A list of upcoming appointments.
 * @property pastAppointments A list of past appointments.
 */
data class AppointmentsViewState(
    val upcomingAppointments: List<Appointment> = emptyList(),
    val pastAppointments: List<Appointment> = emptyList(),
) : ViewState
