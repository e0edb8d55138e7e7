/*
 * Drives the confirm step of a booking. On creation it loads the booking by id and copies its
 * provider and slot into ConfirmViewState. User actions then either navigate, reset, or confirm.
 * Confirming logs an analytics event and sets isConfirming. It then runs the pending handler in
 * the view model's coroutine context and passes the result to handleConfirmResult.
 */
package app.appointments.confirm

import app.appointments.confirm.Route.SlotRoute
import app.common.Uuid
import app.data.source.PendingHandler
import app.telemetry.AnalyticsTracker
import app.core.base.UiEvent
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import app.core.ApiResult

class ConfirmViewModel(
    bookingId: Uuid,
) : BookingViewModel<ConfirmViewState, ConfirmUserAction>(ConfirmViewState()) {

    private val confirmUseCase: PendingHandler by inject()
    private val repository: AnalyticsTracker by inject()

    private fun startLoading(state: ConfirmViewState) = state.copy(isConfirming = true)

    private fun stopLoading(state: ConfirmViewState) = state.copy(isConfirming = false)

    /**
     * A Ready result calls showError. Any other result clears isConfirming and emits its error as
     * an event. The !! throws if that result has no error, as with Idle, Success or an ErrorResult
     * built with null.
     */
    private fun handleConfirmResult(result: ApiResult<*>) {
        if (result.isReady) showError()
        else {
            updateState { stopLoading(this) }
            emitEffect(UiEvent.ErrorEvent(result.error!!.error))
        }
    }

    private fun confirmAppointment() {
        // The !! on provider and slot throws if the booking reaches this step without either of
        // them.
        repository.trackEvent(
            "confirm-appointment",
            mapOf(
                "category-id" to booking.visitReason.toString(),
                "provider-id" to booking.provider!!.id.toString(),
                "start-date" to booking.slot!!.dateRange.start.toString(),
                "end-date" to booking.slot!!.dateRange.endInclusive.toString(),
            ),
        )

        updateState { startLoading(this) }
        confirmUseCase.execute(booking.id, viewModelScope.coroutineContext) {
            handleConfirmResult(this)
        }
    }

    /**
     * Back calls reset, and Close calls showError, the same call a Ready confirm result makes.
     */
    override fun onAction(action: ConfirmUserAction) {
        when (action) {
            // Goes back to the slot screen instead of opening a new one
            ConfirmUserAction.BackToSlots -> navigateTo(app.navigation.Route.NavRoute(SlotRoute()))
            ConfirmUserAction.Confirm -> confirmAppointment()
            ConfirmUserAction.Back -> reset()
            ConfirmUserAction.Close -> showError()
        }
    }

    init {
        // loadBooking must finish before booking is read. The !! requires the loaded booking to
        // already have both a provider and a slot.
        viewModelScope.launch {
            loadBooking(bookingId)
            updateState {
                copy(
                    isLoading = false,
                    provider = booking.provider!!,
                    slot = booking.slot!!,
                )
            }
        }
    }
}
