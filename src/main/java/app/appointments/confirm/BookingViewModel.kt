package app.appointments.confirm

import app.data.source.LookupHandler
import app.model.Appointment
import app.navigation.Route
import app.core.base.BaseViewModel
import app.core.base.ViewState
import connection.ConnectionInfo
import org.koin.core.component.inject

internal abstract class BookingViewModel(initialState: ViewState) : BaseViewModel(initialState) {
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
    protected suspend fun loadBooking(connectionInfo: ConnectionInfo) {
        val result = service.executeSafely(connectionInfo)
        if (result.isFailure) {
            showError()
            return
        }
        // Reached only when the result is not a failure, which is why data is forced non-null.
        booking = result.data!!
    }
}
