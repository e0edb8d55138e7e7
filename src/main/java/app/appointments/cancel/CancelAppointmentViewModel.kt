/*
 * Loads an appointment and the cancellation reasons when created, then cancels that appointment
 * with the reason matching the code it was given. State changes go through updateState into
 * CancelValidationViewState, and failures are sent as error events. Cancelling depends on init
 * having filled the reason list first.
 */
package app.appointments.cancel

import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.common.Uuid
import app.data.source.ReadHandler
import app.data.source.ReasonedRequestHandler
import app.data.source.ResetHandler
import home.HomeRoute
import app.model.Appointment
import app.navigation.Route
import app.task.resetAsResult
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class CancelAppointmentViewModel(
    private val appointmentId: Uuid,
    private val cancellationReasonCode: String
) :
    BaseViewModel<CancelValidationViewState, ValidationAction, UiEvent>(CancelValidationViewState()) {

    /**
     * Set only when both loads succeed; cancelAppointment reads it, so calling that before loading
     * finishes or after a failed load throws.
     */
    private lateinit var cancellationReasons: List<Appointment.CancellationReason>

    private val fetchAppointmentUseCase: ReadHandler by inject()
    private val cancelUseCase: ReasonedRequestHandler by inject()
    private val reasonsUseCase: ResetHandler by inject()

    init {
        viewModelScope.launch {
            val appointmentResult = fetchAppointmentUseCase.executeSafely(appointmentId)
            val cancellationReasonsResult = reasonsUseCase.resetAsResult()
            // Both results must be ready; otherwise the appointment error takes precedence over
            // the reasons error, and isLoading stays true.
            if (appointmentResult.isReady && cancellationReasonsResult.isReady) {
                cancellationReasons = cancellationReasonsResult.data!!
                updateState {
                    it.copy(
                        isLoading = false,
                        appointment = appointmentResult.data!!
                    )
                }
            } else {
                (appointmentResult.error ?: cancellationReasonsResult.error)?.let {
                    sendEffect(UiEvent.ErrorEvent(it.error))
                }
            }
        }
    }

    override fun onAction(action: ValidationAction) {
        when (action) {
            ValidationAction.Back -> navigate(Route.NavRoute())
            ValidationAction.Close -> navigate(Route.NavRoute(HomeRoute.Main))
            ValidationAction.ValidateCancelAppointment -> {
                // Takes the id of the appointment held in state rather than the constructor id;
                // before loading finishes, this is the sample appointment's id.
                val id = state.value.appointment.id
                cancelAppointment(id)
            }

            ValidationAction.AppointmentCanceled -> navigate(Route.NavRoute(HomeRoute.Main))

        }
    }

    private fun cancelAppointment(appointmentId: Uuid) {
        updateState {
            it.copy(
                isCanceling = true
            )
        }

        // The double-bang throws if no loaded reason has the given code, for example an empty
        // code.
        val cancellationReason = cancellationReasons.find { it.code == cancellationReasonCode }!!
        cancelUseCase.execute(
            ReasonedRequestHandler.Params(appointmentId, cancellationReason),
            viewModelScope.coroutineContext
        ) { val result = this
            when (result.isReady) {
                true -> {
                    sendEffect(CancelValidationEvent.AppointmentSuccessfullyCanceled)
                }

                // On failure isCanceling is reset so the view leaves its cancelling state, then
                // the error is sent; on success it stays true.
                false -> {
                    updateState {
                        it.copy(
                            isCanceling = false,
                        )
                    }
                    sendEffect(UiEvent.ErrorEvent(result.error!!.error))
                }

            }
        }
    }
}
