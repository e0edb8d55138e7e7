/*
 * Holds the validation screen state, which starts loading and not cancelling, with a sample
 * appointment until real data arrives.
 */
package app.appointments.cancel

import app.core.base.ViewState
import app.fixtures.SampleData
import app.model.Appointment

data class CancelValidationViewState(
    val isLoading: Boolean = true,
    val isCanceling: Boolean = false,
    val appointment: Appointment = SampleData.createAppointment(),
) : ViewState
