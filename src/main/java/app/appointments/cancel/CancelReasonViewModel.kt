/*
 * Loads the cancellation reasons once at creation, tracks the one reason the user picks, and
 * navigates onward with that reason's code. The init block fills the state through updateState.
 * handleAction then reads that state, so Next depends on a selection having been made first.
 */
package app.appointments.cancel

import app.common.Uuid
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.data.source.ResetHandler
import app.navigation.Route
import app.task.getReasons
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class CancelReasonViewModel(
    private val appointmentId: Uuid
) : BaseViewModel<CancelReasonViewState, CancelAppointmentAction, UiEvent>(
    initialState = CancelReasonViewState()
) {
    private val repository by inject<ResetHandler>()

    /**
     * Loading ends in both branches, so isLoading turns false whether reasons arrive or the fetch
     * fails. On failure the reason list stays empty.
     */
    init {
        viewModelScope.launch {
            val result = getReasons(repository = repository)
            if (result.isFailure) {
                emitEffect(UiEvent.ErrorEvent(error = result.error!!.error))
                updateState { it.copy(isLoading = false) }
            } else {
                val reasons = result.data!!
                updateState { it.copy(isLoading = false, cancellationReasons = reasons) }
            }
        }
    }

    // Selecting the already selected reason clears the selection.
    private fun selectReason(code: String) {
        // An unknown code matches nothing, so with reason A selected, code Z also clears the
        // selection.
        val selectedReason = state.value.cancellationReasons.firstOrNull { it.code == code }
        val _selectedReason = if (state.value.selectedReason == selectedReason) {
            null
        } else {
            selectedReason
        }
        updateState { it.copy(selectedReason = _selectedReason) }
    }

    override fun handleAction(action: CancelAppointmentAction) {
        when(action) {
            is CancelAppointmentAction.SelectCancellationReason -> selectReason(
                code = action.code
            )
            CancelAppointmentAction.Back,
            CancelAppointmentAction.Close -> {
                navigate(route = Route.NavRoute())
            }
            // A reason must already be selected here, because selectedReason is read with !! to
            // pass its code.
            CancelAppointmentAction.Next -> {
                navigate(
                    route = AppointmentRoute.ValidationRoute(
                        appointmentId = appointmentId,
                        cancellationReasonCode = state.value.selectedReason!!.code
                    )
                )
            }
        }
    }
}
