/*
 * Runs the slot-picking screen for one booking. On creation it loads the booking and then its
 * slots, grouped by date into the view state. Actions pick a slot or submit the booking with that
 * slot, and the result either navigates to the confirm route or emits an error event.
 */
package app.appointments.confirm

import app.core.base.UiEvent
import app.common.Uuid
import app.core.ApiResult
import app.data.source.ListHandler
import app.data.source.SyncSource
import app.model.Appointment
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class SlotSelectionViewModel(private val bookingId: Uuid) :
    BookingViewModel<SlotViewState, SlotAction>(SlotViewState()) {

    /**
     * Loads the available slots for the booking.
     */
    private val slotsRepository: ListHandler by inject()


    /**
     * Used for updating booking information with a selected slot.
     */
    private val actionHandler: SyncSource by inject()

    init {
        observeSlots()
    }

    override fun onAction(action: SlotAction) {
        when (action) {
            SlotAction.BackAction -> reset()
            SlotAction.Close -> showError()
            SlotAction.Confirm -> submitBooking(state.value.selectedSlot!!)
            is SlotAction.SelectSlot -> applyStateUpdate { state -> state.copy(selectedSlot = action.slot) }
        }
    }

    private fun submitBooking(slot: Appointment.Slot) {
        applyStateUpdate { it.copy(isConfirming = true) }
        // Submits a copy of booking carrying the chosen slot, and the callback hands its receiver
        // result to handleBookingResult.
        actionHandler.execute(booking.copy(slot = slot), viewModelScope.coroutineContext) {
            handleBookingResult(this)
        }
    }

    private fun handleBookingResult(result: ApiResult<*>) {
        if (result.isReady) {
            navigate(Route.ConfirmRoute(bookingId))
        } else {
            sendEffect(UiEvent.ErrorEvent(result.error!!.error))
        }
        // isConfirming is cleared on both paths, after the navigation or the error event.
        applyStateUpdate { it.copy(isConfirming = false) }
    }

    private fun observeSlots()  {
        viewModelScope.launch {
            // the booking is loaded before its slots are requested
            loadBooking(bookingId)

            val result = slotsRepository.executeSafely(bookingId)
            // The state is written whether the call succeeded or not, so isLoading always ends
            // false, and missing data becomes an empty list.
            applyStateUpdate {
                state -> state.copy(
                    isLoading = false,
                    slotsByDates = result.data?.let { SlotMapper.map(it) }.orEmpty()
                )
            }

            // On failure the empty list stays shown, and the error goes out as a separate event.
            if (result is ApiResult.Failure) {
                sendEffect(UiEvent.ErrorEvent(result.errorInfo.error))
            }
        }
    }
}
