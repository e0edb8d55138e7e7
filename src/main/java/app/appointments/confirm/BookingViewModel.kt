package app.appointments.confirm

import app.data.source.LookupHandler
import app.model.Appointment
import app.navigation.Route
import app.core.base.BaseViewModel
import app.core.base.UiEvent
import app.core.base.ViewState
import app.common.Uuid
import org.koin.core.component.inject

abstract class BookingViewModel<S : ViewState, A>(initialState: S) : BaseViewModel<S, A, UiEvent>(initialState) {
    private val service: LookupHandler by inject()
    /**
     * Stays unset if loadBooking fails, so reading it before a successful load throws.
     */
    protected lateinit var booking: Appointment.Booking

    protected fun reset() = navigate(Route.NavRoute())

    /**
     * Navigates to a screen built by ErrorFactory, passing true with the route.
     */
    protected fun showError() = navigate(Route.NavRoute(ErrorFactory.create(), true))

    // Fetches the booking; on failure the error screen is shown and the booking stays unset.
    protected suspend fun loadBooking(connectionInfo: Uuid) {
        val result = service.executeSafely(connectionInfo)
        if (result.isFailure) {
            showError()
            return
        }
        // Reached only when the result is not a failure, which is why data is forced non-null.
        booking = result.data!!
    }

    // The name of the property setter, under another JVM name so the two do not clash.
    @JvmName("assignBooking")
    protected fun setBooking(booking: Appointment.Booking) {
        this.booking = booking
    }

    protected fun applyStateUpdate(reducer: S.(S) -> S) = updateState(reducer)

    protected fun navigateTo(route: Route) = navigate(route)
}
