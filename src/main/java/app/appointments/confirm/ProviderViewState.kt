package app.appointments.confirm

import app.model.Appointment
import app.core.base.ViewState

/**
 * Starts in loading with no providers, so the screen shows progress until a fetch fills the list.
 */
data class ProviderViewState(
    val isLoading: Boolean = true,
    val providers: List<Appointment.Booking.Provider> = emptyList()
) : ViewState
