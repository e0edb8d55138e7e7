/*
 * Lists providers for a booking and records the chosen one. Creation loads the booking and then
 * its provider list into ProviderViewState. Reserving a provider saves a copy of the booking with
 * that provider, then moves to the slot step for the same bookingId.
 */
package app.appointments.confirm

import app.appointments.confirm.Route.SlotRoute
import app.common.Uuid
import app.data.source.CountHandler
import app.data.source.SyncSource
import app.model.Provider
import app.core.base.UiEvent
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class SlotsViewModel(
    private val bookingId: Uuid,
) : BookingViewModel<ProviderViewState, SlotsAction>(ProviderViewState()) {

    private val slotsUseCase: CountHandler by inject()
    private val bookingUseCase: SyncSource by inject()

    override fun onAction(action: SlotsAction) {
        when (action) {
            SlotsAction.Back -> reset()
            SlotsAction.Close -> showError()
            is SlotsAction.ReserveSlot -> reserveSlot(action.provider)
        }
    }

    private fun loadSlots() {
        viewModelScope.launch {
            loadBooking(bookingId)
            val result = slotsUseCase.executeSafely(bookingId)
            // A null data gives an empty list. loading is cleared before any error is emitted, so
            // the screen leaves its loading state even when the call fails.
            updateState { copy(loading = false, providers = result.data?.toList() ?: emptyList()) }
            result.error?.let {
                emitEffect(UiEvent.ErrorEvent(it.error))
            }
        }
    }

    private fun reserveSlot(provider: Provider) {
        viewModelScope.launch {
            // Only a Failure is reported as an error. Every other result, ErrorResult included,
            // navigates to SlotRoute.
            val result = bookingUseCase.executeSafely(booking.copy(provider = provider))
            if(result.isFailure)
                emitEffect(UiEvent.ErrorEvent(result.error!!.error))
            else
                navigateTo(SlotRoute(bookingId))
        }
    }

    init {
        loadSlots()
    }
}
