/*
 * State for the category step: it starts loading with no categories until the view model fills
 * them.
 */
package app.appointments.confirm

import app.core.base.ViewState
import app.model.Appointment

data class CategoryViewState(
    val isLoading: Boolean = true,
    val categories: List<Appointment.VisitReason> = emptyList(),
) : ViewState
