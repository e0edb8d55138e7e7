/*
 * Starts out loading, with no reasons and no selection; selectedReason holds one entry from
 * cancellationReasons.
 */
package app.appointments.cancel

import app.core.base.ViewState
import app.model.Appointment.CancellationReason

data class CancelReasonViewState(
    val isLoading: Boolean = true,
    val cancellationReasons: List<CancellationReason> = emptyList(),
    val selectedReason: CancellationReason? = null
) : ViewState
